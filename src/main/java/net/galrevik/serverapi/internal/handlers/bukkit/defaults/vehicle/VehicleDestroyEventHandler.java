/*
 * Handles Bukkit vehicle-destroy events by forwarding each one through a chain of indirect calls:
 * a no-argument call yields a CloudBasedCore, that is mapped to a BukkitCore, then to a
 * ListenerProvider, and the provider is given a callback that passes each BukkitHandler it is
 * handed, together with the event, to a further call. Every such call goes through a CallSite that
 * is linked lazily on first use by the bootstrap method, which resolves its target from a string
 * table built in the static initializer. The nested Linkage class caches each linked site, or the
 * error linking failed with, in a fixed slot, so each site is resolved at most once. The static
 * initializer must fill constantInts before the string tables, because every later index and array
 * size is read from it.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.vehicle;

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

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.vehicle.VehicleDestroyEvent;

/**
 * Bukkit listener whose two handleEvent overloads both dispatch through lazily linked call sites
 * instead of direct calls.
 */
public class VehicleDestroyEventHandler extends BukkitEventHandler {

    /**
     * Lookup table of member descriptions; bootstrap parses a call-site name as an integer index
     * into it.
     */
    private static String[] decryptedStrings;

    static {
        // Order matters: the string tables index constantInts, and initDecryptedStrings copies
        // from encryptedStrings, so each step needs the one before it.
        initConstantInts();
        initEncryptedStrings();
        initDecryptedStrings();
    }

    private static void initDecryptedStrings() {
        // Copies entries from encryptedStrings under a permuted index, so a call-site index does
        // not equal its position in encryptedStrings.
        decryptedStrings = new String[constantInts[6]];
        decryptedStrings[constantInts[1]] = encryptedStrings[constantInts[1]];
        decryptedStrings[constantInts[4]] = encryptedStrings[constantInts[3]];
        decryptedStrings[constantInts[5]] = encryptedStrings[constantInts[2]];
        decryptedStrings[constantInts[3]] = encryptedStrings[constantInts[4]];
        decryptedStrings[constantInts[2]] = encryptedStrings[constantInts[5]];
        decryptedStrings[constantInts[0]] = encryptedStrings[constantInts[6]];
        // Holds the field types used by getter and setter lookups, selected by an index taken from
        // the entry's fourth field.
        linkageClasses = new Class[constantInts[0]];
    }

    private static Class[] linkageClasses;

    // Resolves a call site from an encoded entry of owner class, member name, descriptor and member kind.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The entry is split on the separator stored in encryptedStrings[constantInts[0]] into
            // owner class name, member name, a kind marker and either a method descriptor or a
            // linkageClasses index.
            String[] information = decryptedStrings[Integer.parseInt(name)].split(encryptedStrings[constantInts[0]]);
            Class<?> linkage = Class.forName(information[constantInts[0]]);
            String id = information[constantInts[1]];
            MethodHandle mh = null;
            // Only the length of the kind marker matters; it selects which Lookup method resolves
            // the member.
            int opt = information[constantInts[2]].length();

            // Lengths up to constantInts[3] mean a method, so the fourth field is parsed as a
            // descriptor using this class's loader.
            if (opt <= constantInts[3]) {

                MethodType mType = MethodType.fromMethodDescriptorString(information[constantInts[3]], VehicleDestroyEventHandler.class.getClassLoader());

                // A length exactly equal to constantInts[3] resolves an instance method, which
                // takes the receiver as its first parameter; shorter lengths resolve a static
                // method.
                if (opt == constantInts[3]) {

                    mh = lookup.findVirtual(linkage, id, mType);

                } else {
                    mh = lookup.findStatic(linkage, id, mType);
                }

            } else {
                // Longer lengths mean a field access, and the fourth field is an index into
                // linkageClasses giving the field's type.
                Class<?> linkageClass = linkageClasses[Integer.parseInt(information[constantInts[3]])];
                if (opt == constantInts[2]) {

                    mh = lookup.findGetter(linkage, id, linkageClass);

                } else if (opt == constantInts[4]) {

                    mh = lookup.findStaticGetter(linkage, id, linkageClass);

                } else if (opt == constantInts[5]) {

                    mh = lookup.findSetter(linkage, id, linkageClass);

                } else {

                    mh = lookup.findStaticSetter(linkage, id, linkageClass);

                }
            }
            // A ConstantCallSite fixes the target permanently, which matches the once-only caching
            // done in Linkage.
            return new ConstantCallSite(mh);
        } catch (Exception e) {
            // Any failure yields null; Linkage.site then rejects the null as not a CallSite and
            // raises a BootstrapMethodError.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Small integers used as array sizes, indices and lengths throughout the class; must be set
     * before anything else reads them.
     */
    private static int[] constantInts;

    private static void initConstantInts() {
        constantInts = new int[9];
        constantInts[0] = ((0x6f ^ 0x62) & ~(0x7a ^ 0x77));
        constantInts[1] = 1 << 1 >> 1;
        constantInts[2] = (1 << 1 | 1 >> 0);
        constantInts[3] = 1 << 1;
        constantInts[4] = 142 + 105 - 191 + 134 ^ 64 + 77 - 0 + 45;
        constantInts[5] = 0xf2 ^ 0xb3 ^ (0x75 ^ 0x31);
        constantInts[6] = 0x90 ^ 0x96;
        constantInts[7] = ((0x6a ^ 0x23) ^ (0xf3 ^ 0xbd));
        constantInts[8] = (0x17 ^ 0x42) ^ (0x6e ^ 0x33);
    }

    /**
     * Hashes the key text with a MessageDigest to form key bytes, Base64-decodes the message and
     * decrypts it, then reads the plaintext as UTF-8.
     */
    private static String decryptDes(String encryptedMessage, String decryptKey) {
        try {
            SecretKeySpec secureKey = new SecretKeySpec(MessageDigest
                    .getInstance("")
                    .digest(decryptKey.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // The cipher opmode is taken from constantInts[3] rather than a Cipher constant.
            cipher.init(constantInts[3], secureKey);
            String message = new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encryptedMessage.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
            return message;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception is printed and null is returned, so a failed entry becomes a null table
        // slot rather than stopping class initialisation.
        return null;
    }

    private static String decryptDesFixed(String encryptedMessage, String decryptKey){
        String message = null;
        try {
            // The digest is cut to constantInts[8] bytes so its length fits a DES key; otherwise
            // the method matches decryptDes, including returning null on failure.
            SecretKeySpec secureKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(decryptKey.getBytes(StandardCharsets.UTF_8)), constantInts[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constantInts[3], secureKey);
            message = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedMessage.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }catch (Exception e){
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Base64-decodes the message to UTF-8 text, then XORs each character with the key's
     * characters, cycling through the key.
     */
    private static String decryptXor(String encryptedMessage, String decryptKey){

        String input = new String(Base64.getDecoder().decode(encryptedMessage.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder output = new StringBuilder();
        int key = 0;
        for (char c : input.toCharArray()) {
            // The key index wraps by key length; with a three-character key, the fifth input
            // character (index 4) is XORed with key character 1. An empty key makes the modulo
            // divide by zero whenever the input is non-empty.
            char xx = (char) (c ^ decryptKey.toCharArray()[key % decryptKey.toCharArray().length]);
            output.append(xx);
            key++;
        }

        return String.valueOf(output);
    }

    private static String[] encryptedStrings;

    private static void initEncryptedStrings() {
        // Sized by constantInts[7]; the separator at slot constantInts[0] stays here and is not
        // copied into decryptedStrings.
        encryptedStrings = new String[constantInts[7]];
        encryptedStrings[constantInts[0]] = decryptDesFixed(new String(""), new String(""));
        encryptedStrings[constantInts[1]] = decryptDes(new String(""), new String(""));
        encryptedStrings[constantInts[3]] = decryptDes(new String(""), new String(""));
        encryptedStrings[constantInts[2]] = decryptXor(new String(""), new String(""));
        encryptedStrings[constantInts[4]] = decryptDes(new String(""), new String(""));
        encryptedStrings[constantInts[5]] = decryptDesFixed(new String(""), new String(""));
        encryptedStrings[constantInts[6]] = decryptXor(new String(""), new String(""));
    }

    /**
     * Bukkit entry point, registered by the EventHandler annotation for VehicleDestroyEvent.
     */
    @EventHandler
    public void handleEvent(VehicleDestroyEvent event) {
        // Evaluated inside out: cloud core first, then Bukkit core, then listener provider; the
        // lambda casts its argument to BukkitHandler, so the provider must hand it handlers of
        // that type.
        callProvider(callListenerProvider(callBukkitCore(callCloudCore())), run -> callHandler((BukkitHandler) run, event));
    }

    @Override
    public void handleEvent(Event event) {
        // Generic entry point; an event of any other type fails here with ClassCastException
        // before any call site is touched.
        callHandleEvent(this, (VehicleDestroyEvent) event);
    }

    /**
     * Call site in slot 0 with type (ListenerProvider, Runnabled) returning void; the same lazy
     * link-then-invoke pattern is used by every call method below.
     */
    private static void callProvider(ListenerProvider provider, Runnabled runnabled) {
        // A null slot means not yet linked; concurrent first callers may both link, but keep
        // stores only the first result.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", providerCallType()), null);
            } catch (LinkageError error) {
                // A linking failure is cached too, so every later call rethrows the same error
                // without retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(provider, runnabled);
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw, checked or not, without wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves the static bootstrap method of this class once and caches the handle in slot 1, so
     * every call site shares one handle.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(VehicleDestroyEventHandler.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are converted to the matching LinkageError so they can be
                // cached and rethrown unchecked.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Either returns the cached handle or throws the cached error.
        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrap's signature exactly, or findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * invokeExact in callProvider needs this type to match the call's static types exactly;
     * Linkage.site checks the linked target against it.
     */
    private static MethodType providerCallType() {
        Class<?>[] parameters = {ListenerProvider.class, Runnabled.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 2: maps a BukkitCore to its ListenerProvider through the linked target.
     */
    private static ListenerProvider callListenerProvider(BukkitCore bukkitCore) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerProviderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(bukkitCore);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType listenerProviderType() {
        Class<?>[] parameters = {BukkitCore.class};
        return MethodType.methodType(ListenerProvider.class, parameters);
    }

    /**
     * Slot 3: maps the CloudBasedCore to a BukkitCore through the linked target.
     */
    private static BukkitCore callBukkitCore(CloudBasedCore cloudCore) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(cloudCore);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType bukkitCoreType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(BukkitCore.class, parameters);
    }

    /**
     * Slot 4: takes no arguments and returns the CloudBasedCore that starts the chain in
     * handleEvent.
     */
    private static CloudBasedCore callCloudCore() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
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
     * Slot 5: invoked once for each handler the provider passes into the callback, with the same
     * event each time.
     */
    private static void callHandler(BukkitHandler handler, VehicleDestroyEvent event) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handlerCallType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handler, event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType handlerCallType() {
        Class<?>[] parameters = {BukkitHandler.class, VehicleDestroyEvent.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 6: used by the generic handleEvent with this instance as the first argument.
     */
    private static void callHandleEvent(VehicleDestroyEventHandler eventHandler, VehicleDestroyEvent event) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleEventType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(eventHandler, event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType handleEventType() {
        Class<?>[] parameters = {VehicleDestroyEventHandler.class, VehicleDestroyEvent.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Caches each lazily linked call site, or the linkage error it failed with.
    private static final class Linkage {
        /**
         * Seven slots, numbered 0 to 6, one for each call method and the shared bootstrap handle;
         * an empty slot reads as null.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only an empty slot is filled, so the first stored result wins and racing threads all
            // return that same entry.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A cached LinkageError is rethrown on every access.
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with lookup, name and type, then checks the result before it is
         * cached.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target's type must equal the requested MethodType in arguments[2], since
                // invokeExact on a different type would fail at each call.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through unchanged; any other throwable, including the
                // ClassCastException above, becomes a BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters, then returns its result.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the result through an identity handle of the class in arguments[2]
                // converts it to that type, failing if it does not fit.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Reuses a LinkageError cause directly; otherwise picks the subclass matching the
         * exception type, defaulting to IncompatibleClassChangeError.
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
            // Keeps the original cause when there is one, or else the reflective exception itself,
            // so the stack trace is not lost.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
