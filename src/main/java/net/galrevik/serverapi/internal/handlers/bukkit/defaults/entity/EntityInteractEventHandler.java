/*
 * Forwards Bukkit EntityInteractEvent notifications to a BukkitHandler, resolving every step of
 * that call chain at run time through method handles. The static initializer fills an int table,
 * then a table of decoded strings, then a table of descriptor entries that the bootstrap method
 * splits into owner, member name, type and kind to build a ConstantCallSite. Each call-site helper
 * links lazily through that bootstrap and caches the site, or the LinkageError raised while
 * linking, in its own slot of Linkage.cells, so later calls reuse it. handleEvent chains
 * cloudCore, bukkitCore, listenerProvider and dispatch, and the dispatched callback calls
 * handleBukkit with the event's entity.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.entity;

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

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityInteractEvent;

public class EntityInteractEventHandler extends BukkitEventHandler {

    /**
     * Nine index values used throughout the class; initIntConstants must run before anything else
     * reads them.
     */
    private static int[] intConstants;
    /**
     * Decoded strings, sized by intConstants[8]; slot intConstants[0] holds the separator that
     * bootstrap splits entries on and is never copied into resolvedStrings.
     */
    private static String[] cipherStrings;
    /**
     * Descriptor entries looked up by the numeric name string handed to bootstrap; each is a copy
     * of one cipherStrings slot at a permuted position.
     */
    private static String[] resolvedStrings;
    /**
     * Field types for getter and setter entries, indexed by a decimal number stored in the entry.
     */
    private static Class[] classes;

    static {
        // Constants come first because both string initializers index through intConstants, and
        // cipher strings precede resolved strings because the latter copies from the former.
        initIntConstants();
        initCipherStrings();
        initResolvedStrings();
    }

    // Resolves a call site from an encoded "owner, name, kind, descriptor" entry.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String descriptor, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            MethodHandle methodHandle;
            // The name argument must be a decimal index into resolvedStrings; a non-numeric name
            // throws NumberFormatException, which the catch below turns into a null result.
            String[] split = resolvedStrings[Integer.parseInt(descriptor)]
                    .split(cipherStrings[intConstants[0]]);
            Class<?> classIn = Class.forName(split[intConstants[0]]);
            String name = split[intConstants[1]];
            methodHandle = null;
            // The length of field 3, not its content, selects the member kind. Since
            // intConstants[3] is 2 ("  ".length()), length 2 selects findVirtual and a shorter
            // length selects findStatic; longer lengths select a field accessor, with length 3
            // (intConstants[2]) meaning an instance getter.
            int length = split[intConstants[2]].length();
            if (length <= intConstants[3]) {
                // For method kinds, field 2 is a JVM method descriptor, parsed with this class's
                // loader so plugin types can resolve.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intConstants[3]],
                        EntityInteractEventHandler.class.getClassLoader());
                if (length == intConstants[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For field kinds, field 2 is instead a decimal index into classes giving the
                // field's type.
                Class typeLookup = classes[Integer.parseInt(split[intConstants[3]])];
                if (length == intConstants[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == intConstants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // On any failure the stack trace is printed and null returned; Linkage.site then
            // rejects null with ClassCastException, wrapped in a BootstrapMethodError that the
            // calling helper caches.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Digests the key, truncates the digest to intConstants[8] bytes for a DES key, and decrypts
     * the Base64 text in mode intConstants[3], which is 2, Cipher.DECRYPT_MODE; the plaintext is
     * read as UTF-8. Any exception is printed and yields null, so a cipherStrings slot can be
     * null.
     */
    private static String decryptDesHashed(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest
                            .getInstance("")
                            .digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]),
                    "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(intConstants[3], keySpec);
            return new String(
                    des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same decryption as decryptDesHashed, except the whole digest becomes the key bytes with no
     * truncation, and the key algorithm and cipher names are given separately.
     */
    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(
                    MessageDigest
                            .getInstance("")
                            .digest(key.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher des = Cipher.getInstance("");
            des.init(intConstants[3], keySpec);
            return new String(
                    des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Java evaluates the arguments left to right, so the core and provider lookups run once per
     * event, while entityOf runs only when dispatch invokes the callback with a BukkitHandler.
     */
    @EventHandler
    public void handleEvent(EntityInteractEvent event) {
        dispatch(listenerProvider(bukkitCore(cloudCore())),
                run -> handleBukkit(run, entityOf(event), event));
    }

    private static void initResolvedStrings() {
        // Sized by intConstants[6]; the assignments below place each cipherStrings slot at the
        // resolvedStrings position that bootstrap's numeric names refer to.
        resolvedStrings = new String[intConstants[6]];
        resolvedStrings[intConstants[5]] = cipherStrings[intConstants[1]];
        resolvedStrings[intConstants[2]] = cipherStrings[intConstants[3]];
        resolvedStrings[intConstants[7]] = cipherStrings[intConstants[2]];
        resolvedStrings[intConstants[3]] = cipherStrings[intConstants[4]];
        resolvedStrings[intConstants[0]] = cipherStrings[intConstants[5]];
        resolvedStrings[intConstants[4]] = cipherStrings[intConstants[7]];
        resolvedStrings[intConstants[1]] = cipherStrings[intConstants[6]];
        classes = new Class[intConstants[0]];
    }

    /**
     * The cast throws ClassCastException for any other event type before any call site is linked.
     */
    @Override
    public void handleEvent(Event event) {
        handleTyped(this, (EntityInteractEvent) event);
    }

    /**
     * Three entries come from string lengths: intConstants[1] is 1, [2] is 3 and [3] is 2. In the
     * arithmetic lines, + and - bind tighter than ^, so each side is summed before the XOR.
     */
    private static void initIntConstants() {
        intConstants = new int[9];
        intConstants[0] = (0x41 ^ 0x5b) & ~(0x32 ^ 0x28);
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 0xb0 ^ 0xb4;
        intConstants[5] = 127 + 86 - 101 + 49 ^ 14 + 88 - -18 + 44;
        intConstants[6] = 8 ^ 0x53 ^ (0xfc ^ 0xa0);
        intConstants[7] = 9 + 113 - 61 + 111 ^ 19 + 105 - -15 + 31;
        intConstants[8] = 0x49 ^ 0xb ^ (0x14 ^ 0x5e);
    }

    /**
     * Base64-decodes the text as UTF-8, then XORs each char with a key char. keyIndex advances in
     * step with charIndex, and the modulo wraps it so a key shorter than the text is reused
     * cyclically.
     */
    private static String xorDecode(String obj, String key) {
        obj = new String(
                Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;
        int charIndex = intConstants[0];
        while (charIndex < length) {
            char c = chars[charIndex];
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            charIndex++;
        }
        return String.valueOf(sb);
    }

    /**
     * Three different decoders fill the slots in a non-sequential order; any of them may leave a
     * slot null if decoding fails.
     */
    private static void initCipherStrings() {
        cipherStrings = new String[intConstants[8]];
        cipherStrings[intConstants[0]] = decryptDes(
                "",
                "");
        cipherStrings[intConstants[1]] = xorDecode(
                "",
                "");
        cipherStrings[intConstants[3]] = xorDecode(
                "",
                "");
        cipherStrings[intConstants[2]] = decryptDesHashed(
                "",
                "");
        cipherStrings[intConstants[4]] = decryptDesHashed(
                "",
                "");
        cipherStrings[intConstants[5]] = decryptDesHashed(
                "",
                "");
        cipherStrings[intConstants[7]] = xorDecode(
                "",
                "");
        cipherStrings[intConstants[6]] = decryptDesHashed(
                "",
                "");
    }

    /**
     * Cell 0. On first use the site is linked with dispatchType and cached by keep; a LinkageError
     * is cached instead and rethrown on every later call, so linking is never retried.
     */
    private static void dispatch(ListenerProvider provider, Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> run) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the exact static type (ListenerProvider, Runnabled)void, which the
        // void statement form gives; any throwable is rethrown unwrapped through Linkage.pass.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(provider, run);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a direct handle to a static method of this class with bootstrapType's
     * signature, which every other helper passes to Linkage.site. Reflective failures are
     * converted by Linkage.failure so they can be cached like linkage errors.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(EntityInteractEventHandler.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's signature: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Also serves as the expected target type that Linkage.site compares against, since the
     * MethodType is the third bootstrap argument.
     */
    private static MethodType dispatchType() {
        Class<?>[] parameters = { ListenerProvider.class, Runnabled.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 2; links a site of type (BukkitCore)ListenerProvider, and the cast on the result keeps
     * invokeExact's return type exact.
     */
    private static ListenerProvider listenerProvider(BukkitCore core) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerProviderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType listenerProviderType() {
        Class<?>[] parameters = { BukkitCore.class };
        return MethodType.methodType(ListenerProvider.class, parameters);
    }

    /**
     * Cell 3; links a site of type (CloudBasedCore)BukkitCore, cached and rethrown like the other
     * helpers.
     */
    private static BukkitCore bukkitCore(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType bukkitCoreType() {
        Class<?>[] parameters = { CloudBasedCore.class };
        return MethodType.methodType(BukkitCore.class, parameters);
    }

    /**
     * Cell 4; takes no arguments, so the empty parameter array gives the type ()CloudBasedCore.
     */
    private static CloudBasedCore cloudCore() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType cloudCoreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Cell 5; a void site taking the handler, the entity and the event, called once for each
     * handler passed to the callback.
     */
    private static void handleBukkit(BukkitHandler handler, Entity entity, EntityInteractEvent event) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleBukkitType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handler, entity, event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType handleBukkitType() {
        Class<?>[] parameters = { BukkitHandler.class, Entity.class, EntityInteractEvent.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 6; links a site of type (EntityInteractEvent)Entity.
     */
    private static Entity entityOf(EntityInteractEvent event) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Entity) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType entityOfType() {
        Class<?>[] parameters = { EntityInteractEvent.class };
        return MethodType.methodType(Entity.class, parameters);
    }

    /**
     * Cell 7; a void site taking this handler and the cast event, reached only from the generic
     * handleEvent override.
     */
    private static void handleTyped(EntityInteractEventHandler handler, EntityInteractEvent event) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleTypedType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handler, event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType handleTypedType() {
        Class<?>[] parameters = { EntityInteractEventHandler.class, EntityInteractEvent.class };
        return MethodType.methodType(void.class, parameters);
    }

    // Caches each linked call site (or its linkage error) once per cell.
    private static final class Linkage {

        /**
         * Eight slots for cells 0 to 7: slot 1 holds the bootstrap MethodHandle and the rest hold
         * CallSites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only if the slot is still null, and reading the slot back means a
         * thread that loses a race gets the winner's Linkage, so all threads share one result.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every call, so a failed link stays failed.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the requested MethodType; a non-CallSite result or a target of another
         * type is rejected. Errors pass through unchanged, and any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires at least two bootstrap parameters with Lookup first, then passes the result
         * through identity on the class in arguments[2]; invoke rather than invokeExact lets that
         * handle adapt the result to the class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to their
         * matching errors, anything else becomes IncompatibleClassChangeError, and the cause is
         * set to the original cause or the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The cast to T is erased, so the throwable, including a checked one, is thrown unchanged;
         * the RuntimeException return type lets callers write throw pass(...) so the compiler sees
         * the branch end.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
