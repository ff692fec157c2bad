/*
 * Forwards BungeeCord login events to proxied handlers, routing each call to the core, the
 * listener provider and the handler through a lazily linked call site. The static initialiser runs
 * first and fills three tables in order: an integer table, a string table decrypted from encoded
 * literals, and a descriptor table built from those strings. bootstrap splits a descriptor into
 * owner class, member name, access kind and signature, then looks up the matching method or field
 * handle. Each private static stub caches its call site in one Linkage cell, numbered 0 to 7, so
 * linking happens once per site. Sites are linked through a handle to a static method of this
 * class with bootstrap's (Lookup, String, MethodType) signature.
 */
package net.galrevik.serverapi.internal.handlers.proxied.defaults;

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

import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.plugin.Event;
import net.md_5.bungee.event.EventHandler;
import net.galrevik.serverapi.BungeeCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.proxied.ListenerProvider;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;
import net.galrevik.serverapi.internal.handlers.proxied.ProxyHandler;
import net.galrevik.serverapi.utils.common.Runnabled;

public class LoginEventHandler extends ProxyHandler {
    /**
     * Decrypted string table with eight entries: entry 0 is the separator bootstrap splits
     * descriptors on, and entries 1 to 7 become descriptors.
     */
    private static String[] strings;
    /**
     * Member descriptors indexed by the numeric name a call site passes to bootstrap; each joins
     * owner class, member name, an access-kind marker and a signature or type index with
     * strings[0].
     */
    private static String[] descriptors;
    /**
     * Small constants used as indices, sizes and a cipher mode; initInts evaluates them to 0, 1,
     * 3, 2, 4, 5, 7, 6, 8 in index order.
     */
    private static int[] ints;
    /**
     * Field types for getter and setter descriptors, indexed by the number in a descriptor's
     * fourth part; initDescriptors creates it.
     */
    private static Class[] types;

    static {
        // Order matters: initStrings reads ints, and initDescriptors reads both ints and strings,
        // so swapping these calls would index into null arrays.
        initInts();
        initStrings();
        initDescriptors();
    }

    private static void initDescriptors() {
        // Seven slots, filled from strings in a shuffled order; for example descriptors[2] takes
        // strings[1] and descriptors[0] takes strings[6].
        descriptors = new String[ints[6]];
        descriptors[ints[3]] = strings[ints[1]];
        descriptors[ints[5]] = strings[ints[3]];
        descriptors[ints[1]] = strings[ints[2]];
        descriptors[ints[4]] = strings[ints[4]];
        descriptors[ints[7]] = strings[ints[5]];
        descriptors[ints[0]] = strings[ints[7]];
        descriptors[ints[2]] = strings[ints[6]];
        types = new Class[ints[0]];
    }


    /**
     * Fetches the cloud core, its BungeeCore and that core's listener provider, then hands the
     * provider a callback that, for a given ProxiedHandler, calls handleLogin. getConnection runs
     * inside the lambda, so the connection is read only when the callback is invoked, not when the
     * event arrives.
     */
    @EventHandler
    public void handleEvent(LoginEvent event) {
        dispatchLogin(getBungeeCoreProvider(getBungeeCore(getCloudCore())), handler -> handleLogin(handler, getConnection(event), event));
    }

    /**
     * Derives an eight-byte DES key by hashing the key text and truncating the digest to ints[8]
     * bytes, Base64-decodes the input and decrypts it. Any failure prints the stack trace and
     * returns null, so a table slot ends up null instead of throwing.
     */
    private static String decryptDes(final String str, final String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    // Resolves an encoded member descriptor into a constant call site.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String code, final MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // code is the call site's name parsed as a decimal index into descriptors; split
            // treats strings[0] as a regular expression, and a non-numeric name or out-of-range
            // index lands in the catch below.
            final String[] methodHolder = descriptors[Integer.parseInt(code)].split(strings[ints[0]]);

            Class<?> methodClass = Class.forName(methodHolder[ints[0]]);
            String fieldName = methodHolder[ints[1]];
            MethodHandle fieldHandle = null;
            // The access kind is the length of the third part: 2 means virtual method, 0 or 1
            // static method, 3 instance getter, 4 static getter, 5 instance setter, and anything
            // longer static setter.
            int interactType = methodHolder[ints[2]].length();
            if (interactType <= ints[3]) {
                // For methods the fourth part is a JVM method descriptor; every type named in it
                // must be loadable by this class's loader.
                MethodType methodType2 = MethodType.fromMethodDescriptorString(
                        methodHolder[ints[3]],
                        LoginEventHandler.class.getClassLoader()
                );

                if (interactType == ints[3]) {
                    fieldHandle = lookup.findVirtual(methodClass, fieldName, methodType2);
                } else {
                    fieldHandle = lookup.findStatic(methodClass, fieldName, methodType2);
                }
            } else {
                // For fields the fourth part is instead a decimal index into types that gives the
                // field's type.
                Class typeLookup = types[Integer.parseInt(methodHolder[ints[3]])];
                if (interactType == ints[2]) {
                    fieldHandle = lookup.findGetter(methodClass, fieldName, typeLookup);
                } else if (interactType == ints[4]) {
                    fieldHandle = lookup.findStaticGetter(methodClass, fieldName, typeLookup);
                } else if (interactType == ints[5]) {
                    fieldHandle = lookup.findSetter(methodClass, fieldName, typeLookup);
                } else {
                    fieldHandle = lookup.findStaticSetter(methodClass, fieldName, typeLookup);
                }
            }

            // A ConstantCallSite fixes its target for good, so together with the Linkage cache
            // each member is resolved once.
            return new ConstantCallSite(fieldHandle);
        } catch (Exception ie) {
            // Any lookup or parse failure is printed and yields null; if that null reaches
            // Linkage.link, it is rejected as a ClassCastException wrapped in
            // BootstrapMethodError.
            ie.printStackTrace();
        }
        return null;
    }


    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key's characters
     * in turn, wrapping round the key; with a three-character key, characters 0 to 3 use key[0],
     * key[1], key[2], key[0].
     */
    private static String xorDecode(String enc, final String key) {
        enc = new String(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int offset = ints[0];
        for (char c : enc.toCharArray()) {
            builder.append((char) (c ^ keyChars[offset++ % keyChars.length]));
        }
        return String.valueOf(builder);
    }


    /**
     * Casts to LoginEvent, so any other event type throws ClassCastException, then routes through
     * call site 7 with this handler as first argument.
     */
    @Override
    @EventHandler
    public void handleEvent(Event event) {
        handleLoginEvent(this, (LoginEvent) event);
    }

    private static void initStrings() {
        // Eight slots filled out of index order: entry 0 comes from xorDecode and the rest from
        // the two DES variants, and a failed decryption stores null in its slot.
        strings = new String[ints[8]];
        strings[ints[0]] = xorDecode(
                "",
                ""
        );
        strings[ints[1]] = decryptDes(
                "",
                ""
        );
        strings[ints[3]] = decryptDesRaw(
                "",
                ""
        );
        strings[ints[2]] = decryptDes(
                "",
                ""
        );
        strings[ints[4]] = decryptDes(
                "",
                ""
        );
        strings[ints[5]] = decryptDes(
                "",
                ""
        );
        strings[ints[7]] = decryptDesRaw(
                "",
                ""
        );
        strings[ints[6]] = decryptDesRaw(
                "",
                ""
        );
    }

    /**
     * Each value comes from literal arithmetic or a string length; for example ints[5] = 59 ^ 62 =
     * 5, ints[7] = 9 ^ 37 ^ 42 = 6, ints[8] = 190 ^ 182 = 8, and ints[0] = 37 & ~37 = 0.
     */
    private static void initInts() {
        ints = new int[9];
        ints[0] = (179 ^ 150) & ~(224 ^ 197);
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 194 ^ 198;
        ints[5] = 59 ^ 62;
        ints[6] = 124 ^ 123;
        ints[7] = 9 ^ 37 ^ (155 ^ 177);
        ints[8] = 190 ^ 182;
    }

    /**
     * Same steps as decryptDes, except that the whole digest is the key, with no truncation, and
     * the algorithm names come from its own literals.
     */
    private static String decryptDesRaw(final String str, final String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    /**
     * Call site 0. The first use links a site typed (ListenerProvider, Runnabled) -> void through
     * the bootstrap handle and stores it, or the LinkageError, in cell 0; later calls reuse the
     * cell. The invocation must match that type exactly, because invokeExact performs no
     * conversion.
     */
    private static void dispatchLogin(ListenerProvider provider, net.galrevik.serverapi.utils.common.Runnabled<net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler> runnable) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.link(LoginEventHandler.getBootstrapHandle(), MethodHandles.lookup(), "", LoginEventHandler.typeDispatchLogin()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(provider, runnable);
        }
        catch (Throwable throwable) {
            // Throwables from the target, including a cached LinkageError rethrown by get,
            // propagate unchanged and undeclared through pass.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 1 holds a handle to a static method of this class whose type is typeBootstrap's
     * (Lookup, String, MethodType) -> CallSite; every stub links its own site through it.
     */
    private static MethodHandle getBootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(LoginEventHandler.class, "", LoginEventHandler.typeBootstrap()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                // Reflective failures are turned into the matching LinkageError, so they are
                // cached and rethrown in the same way as link failures.
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType typeBootstrap() {
        Class<?>[] classArray = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classArray);
    }

    /**
     * Linkage.link compares each site type with the resolved target's type, so a descriptor whose
     * member has any other signature fails with WrongMethodTypeException.
     */
    private static MethodType typeDispatchLogin() {
        Class<?>[] classArray = {ListenerProvider.class, net.galrevik.serverapi.utils.common.Runnabled.class};
        return MethodType.methodType(Void.TYPE, classArray);
    }

    /**
     * Call site 2 maps a BungeeCore to its ListenerProvider, using the same lazy cell pattern as
     * dispatchLogin.
     */
    private static ListenerProvider getBungeeCoreProvider(BungeeCore core) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.link(LoginEventHandler.getBootstrapHandle(), MethodHandles.lookup(), "", LoginEventHandler.typeGetBungeeCoreProvider()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (ListenerProvider)((CallSite)linkage.get()).getTarget().invokeExact(core);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeGetBungeeCoreProvider() {
        Class<?>[] classArray = {BungeeCore.class};
        return MethodType.methodType(ListenerProvider.class, classArray);
    }

    /**
     * Call site 3 gets a BungeeCore from a CloudBasedCore.
     */
    private static BungeeCore getBungeeCore(CloudBasedCore core) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.link(LoginEventHandler.getBootstrapHandle(), MethodHandles.lookup(), "", LoginEventHandler.typeGetBungeeCore()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (BungeeCore)((CallSite)linkage.get()).getTarget().invokeExact(core);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeGetBungeeCore() {
        Class<?>[] classArray = {CloudBasedCore.class};
        return MethodType.methodType(BungeeCore.class, classArray);
    }

    /**
     * Call site 4 takes no arguments, so its member must be a static method or static getter
     * yielding CloudBasedCore.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.link(LoginEventHandler.getBootstrapHandle(), MethodHandles.lookup(), "", LoginEventHandler.typeGetCloudCore()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeGetCloudCore() {
        Class<?>[] classArray = {};
        return MethodType.methodType(CloudBasedCore.class, classArray);
    }

    /**
     * Call site 5 passes handler, connection and event to a member whose handle type must be
     * exactly (ProxiedHandler, PendingConnection, LoginEvent) -> void.
     */
    private static void handleLogin(ProxiedHandler handler, PendingConnection connection, LoginEvent event) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.link(LoginEventHandler.getBootstrapHandle(), MethodHandles.lookup(), "", LoginEventHandler.typeHandleLogin()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(handler, connection, event);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeHandleLogin() {
        Class<?>[] classArray = {ProxiedHandler.class, PendingConnection.class, LoginEvent.class};
        return MethodType.methodType(Void.TYPE, classArray);
    }

    /**
     * Call site 6 reads the PendingConnection of a LoginEvent.
     */
    private static PendingConnection getConnection(LoginEvent event) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.link(LoginEventHandler.getBootstrapHandle(), MethodHandles.lookup(), "", LoginEventHandler.typeGetConnection()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (PendingConnection)((CallSite)linkage.get()).getTarget().invokeExact(event);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeGetConnection() {
        Class<?>[] classArray = {LoginEvent.class};
        return MethodType.methodType(PendingConnection.class, classArray);
    }

    /**
     * Call site 7, used by the generic handleEvent with the handler instance as first argument.
     */
    private static void handleLoginEvent(LoginEventHandler handler, LoginEvent event) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.link(LoginEventHandler.getBootstrapHandle(), MethodHandles.lookup(), "", LoginEventHandler.typeHandleLoginEvent()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(handler, event);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeHandleLoginEvent() {
        Class<?>[] classArray = {LoginEventHandler.class, LoginEvent.class};
        return MethodType.methodType(Void.TYPE, classArray);
    }

    // Lazily linked call sites, one cell per site; a failed link is cached as its error.
    private static final class Linkage {
        /**
         * Eight cells, one per stub index 0 to 7; AtomicReferenceArray makes a stored Linkage
         * visible to other threads.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        Linkage(Object obj, LinkageError linkageError) {
            this.value = obj;
            this.error = linkageError;
        }

        static {
            cells = new AtomicReferenceArray<>(8);
        }

        /**
         * Only the first compareAndSet stores a cell; a thread that loses the race returns the
         * winner's entry, so all callers share one call site even if several linked at the same
         * time.
         */
        static Linkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new Linkage(object, linkageError));
            return cells.get(n);
        }

        /**
         * A cached failure is thrown again on every call instead of retrying the link.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type) and accepts only a CallSite whose
         * target type equals objectArray[2]. Other results become WrongMethodTypeException or
         * ClassCastException; any non-Error is wrapped in BootstrapMethodError, while Errors pass
         * through.
         */
        static Object link(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (object instanceof CallSite) {
                    if (((CallSite)object).getTarget().type().equals(objectArray[ints[3]])) {
                        return object;
                    }
                    throw new WrongMethodTypeException();
                }
                throw new ClassCastException();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle with at least two parameters and a Lookup first, invokes it, and
         * passes the result through an identity handle for the class in objectArray[2], which
         * checks it against that type.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object object = methodHandle.invokeWithArguments(objectArray);
                return MethodHandles.identity((Class)objectArray[ints[3]]).invoke(object);
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A wrapped LinkageError cause is returned as is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to their matching errors, and any
         * other kind maps to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The cause is the original cause when present, else the exception itself, so the
            // underlying stack trace is kept.
            error.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The unchecked cast lets a checked Throwable escape without a throws clause. The
            // RuntimeException return type lets callers write throw Linkage.pass(t), so the
            // compiler sees the method end there.
            throw (T) throwable;
        }
    }
}
