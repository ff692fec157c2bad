/*
 * Relays a cloud service start event to a listener callback through lazily linked method handles.
 * The Object overload of handleEvent casts its argument and sends it through dispatchEvent. The
 * typed overload fetches the core, gets that core's listener provider, and submits a callback that
 * hands the event to the CloudHandler it is given. Each helper that makes a call (dispatchEvent,
 * submitToProvider, getListenerProvider, getCore, handleCloudEvent) owns one slot in
 * Linkage.cells. On first use it links a call site through a static handle of shape (Lookup,
 * String, MethodType)CallSite, then invokes the call site's target with exact types. Static
 * initialization fills intPool, then stringPool, then namePool; bootstrap resolves targets from
 * namePool and classPool.
 */
package net.galrevik.serverapi.internal.handlers.cloud.service;

import eu.thesimplecloud.api.event.service.CloudServiceStartedEvent;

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

import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.cloud.CloudHandler;
import net.galrevik.serverapi.handler.listeners.cloud.ListenerProvider;
import net.galrevik.serverapi.internal.handlers.cloud.CloudEventHandler;
import net.galrevik.serverapi.utils.common.Runnabled;

public class CloudServiceStartedEventHandler extends CloudEventHandler {

    /**
     * The superclass is extended as a raw type, so its abstract method erases to Object and this
     * overload is the override; any argument that is not a CloudServiceStartedEvent fails the cast
     * with ClassCastException.
     */
    @Override
    public void handleEvent(Object o) {
        dispatchEvent(this, (CloudServiceStartedEvent) o);
    }

    /**
     * Because the superclass is raw, this typed overload does not override anything; it is reached
     * through the linked target of dispatchEvent.
     */
    public void handleEvent(CloudServiceStartedEvent event) {
        // The core is fetched first and then its provider; the lambda captures the event, and run
        // is the CloudHandler the provider supplies when it executes the Runnabled.
        submitToProvider(getListenerProvider(getCore()), run -> {
            handleCloudEvent(run, event);
        });
    }

    /**
     * Small integer constants used throughout as array indices, array lengths and the cipher mode;
     * every other pool reads it, so it must be filled first.
     */
    private static int[] intPool;
    /**
     * Decoded strings; the entry at intPool[0] is the separator that bootstrap splits references
     * on, and the others feed namePool.
     */
    private static String[] stringPool;
    /**
     * Field types for field-access references; bootstrap indexes it with a decimal number taken
     * from a reference.
     */
    private static Class[] classPool;
    /**
     * Member references, each joining owner class name, member name, kind marker, and either a
     * method descriptor or a classPool index with the separator.
     */
    private static String[] namePool;

    /**
     * Hashes the key string, uses the digest bytes as the secret key, decrypts the Base64 input
     * and returns it as UTF-8 text; any exception is printed and turned into a null result.
     */
    private static String decryptWithHashedKey(String string, String hash) {
        try {
            final SecretKeySpec spec = new SecretKeySpec(
                    MessageDigest
                            .getInstance("")
                            .digest(hash.getBytes(StandardCharsets.UTF_8)),
                    ""
            );

            final Cipher cipher = Cipher.getInstance("");
            // intPool[3] is 1 << 1, that is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intPool[3], spec);

            return new String(
                    cipher.doFinal(
                            Base64.getDecoder().decode(
                                    string.getBytes(StandardCharsets.UTF_8)
                            )
                    ),
                    StandardCharsets.UTF_8
            );
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Like decryptWithHashedKey, except that Arrays.copyOf truncates or zero-pads the digest to
     * intPool[7] bytes before it is used as a DES key; a failure is printed and gives null.
     */
    private static String decryptDes(String string, String hash) {
        try {
            final SecretKeySpec spec = new SecretKeySpec(
                    Arrays.copyOf(
                            MessageDigest
                                    .getInstance("")
                                    .digest(hash.getBytes(StandardCharsets.UTF_8)),
                            intPool[7]
                    ),
                    "DES"
            );

            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intPool[3], spec);

            return new String(
                    cipher.doFinal(
                            Base64.getDecoder().decode(
                                    string.getBytes(StandardCharsets.UTF_8)
                            )
                    ),
                    StandardCharsets.UTF_8
            );

        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to text, then XORs each character with a key character chosen
     * cyclically by index modulo the key length. With a key of length 3, the fourth character
     * reuses the key character of the first. A key with no characters throws ArithmeticException
     * once the loop reaches a character. Unlike the cipher helpers, this method catches nothing,
     * so malformed Base64 propagates.
     */
    private static String decodeXor(String string, String key) {
        string = new String(
                Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8
        );

        final StringBuilder stringBuilder = new StringBuilder();
        final char[] chars = key.toCharArray();

        int index = intPool[0];
        for (char aChar : string.toCharArray()) {
            stringBuilder.append(((char) (aChar ^ chars[index % chars.length])));
            index++;
        }

        return String.valueOf(stringBuilder);
    }

    /**
     * Must run before the other initializers because every pool size and index comes from these
     * eight slots.
     */
    private static void initIntPool() {
        intPool = new int[8];
        intPool[0] = (0x4d ^ 0x69) & ~(3 ^ 0x27);
        intPool[1] = 1 << 0;
        intPool[2] = 1 << 1 | 1 << 0;
        intPool[3] = 1 << 1;
        intPool[4] = 0x2e ^ 0x21 ^ (0x89 ^ 0x82);
        intPool[5] = 0x6b ^ 0x6e;
        intPool[6] = 0xba ^ 0xbc;
        intPool[7] = 0x9c ^ 0xb0 ^ (0x9a ^ 0xbe);
    }

    /**
     * The pool is sized intPool[6]. The cipher helpers leave a null entry when they fail, but an
     * exception from decodeXor escapes the static initializer and surfaces as
     * ExceptionInInitializerError.
     */
    private static void initStringPool() {
        stringPool = new String[intPool[6]];
        stringPool[intPool[0]] = decryptDes("", "");
        stringPool[intPool[1]] = decryptWithHashedKey("", "");
        stringPool[intPool[3]] = decodeXor("", "");
        stringPool[intPool[2]] = decryptDes("", "");
        stringPool[intPool[4]] = decryptDes("", "");
        stringPool[intPool[5]] = decodeXor("", "");
    }

    /**
     * Copies stringPool entries into namePool under permuted indices. The stringPool entry at
     * intPool[0] is never copied because it is the separator. classPool is allocated here with
     * length intPool[0].
     */
    private static void initNamePool() {
        namePool = new String[intPool[5]];
        namePool[intPool[0]] = stringPool[intPool[1]];
        namePool[intPool[2]] = stringPool[intPool[3]];
        namePool[intPool[1]] = stringPool[intPool[2]];
        namePool[intPool[3]] = stringPool[intPool[4]];
        namePool[intPool[4]] = stringPool[intPool[5]];
        classPool = new Class[intPool[0]];
    }

    // Resolves an encoded member reference (owner, name, kind, descriptor) into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        CallSite callSite;
        try {
            // The call site name is parsed as a decimal index into namePool; String.split treats
            // the separator as a regular expression.
            String[] parts = namePool[Integer.parseInt(index)].split(stringPool[intPool[0]]);
            Class owner = Class.forName(parts[intPool[0]]);
            String name = parts[intPool[1]];
            MethodHandle handle = null;
            // The kind is the length of the third part, not its content; lengths up to intPool[3]
            // (2) select methods, with exactly 2 meaning virtual and shorter meaning static.
            int kind = parts[intPool[2]].length();
            if (kind <= intPool[3]) {
                // The descriptor is resolved with this class's loader, so the classes it names
                // must be visible to that loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intPool[3]], CloudServiceStartedEventHandler.class.getClassLoader());
                if (kind == intPool[3]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }

            } else {
                // Longer markers select field access, and the fourth part is a decimal index into
                // classPool for the field type rather than a descriptor.
                Class fieldType = classPool[Integer.parseInt(parts[intPool[3]])];
                // Length intPool[2] (3) is an instance getter; intPool[4] and intPool[5] select a
                // static getter and a setter, and any other length falls through to a static
                // setter.
                if (kind == intPool[2]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == intPool[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == intPool[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }

            // A ConstantCallSite fixes the target permanently, so a slot that linked successfully
            // never rebinds.
            callSite = new ConstantCallSite(handle);
        } catch (Exception exception) {
            // A failed resolution is printed and yields null; createCallSite then finds that null
            // is not a CallSite, and the resulting ClassCastException is wrapped into a
            // BootstrapMethodError.
            exception.printStackTrace();
            return null;
        }

        return callSite;
    }

    static {
        // Order is required: strings are indexed by ints, and names are copied from strings.
        initIntPool();
        initStringPool();
        initNamePool();
    }

    /**
     * Slot 0. On first use it links a call site. A LinkageError raised while linking is stored in
     * the slot, so later calls rethrow that same error instead of retrying.
     */
    private static void dispatchEvent(CloudServiceStartedEventHandler handler, CloudServiceStartedEvent event) {
        CloudServiceStartedEventHandler.Linkage linked = CloudServiceStartedEventHandler.Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CloudServiceStartedEventHandler.Linkage.keep(
                        0,
                        CloudServiceStartedEventHandler.Linkage.createCallSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                dispatchEventType()
                        ),
                        null
                );
            } catch (LinkageError error) {
                linked = CloudServiceStartedEventHandler.Linkage.keep(0, null, error);
            }
        }

        // invokeExact needs the exact (CloudServiceStartedEventHandler,
        // CloudServiceStartedEvent)void type that dispatchEventType declares; pass rethrows
        // whatever the target throws, including checked exceptions, unchanged.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handler, event);
        } catch (Throwable thrown) {
            throw CloudServiceStartedEventHandler.Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the bootstrap handle that every other slot links through, so a failure here is
     * rethrown by every first-time link.
     */
    private static MethodHandle bootstrapHandle() {
        CloudServiceStartedEventHandler.Linkage linked = CloudServiceStartedEventHandler.Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CloudServiceStartedEventHandler.Linkage.keep(
                        1,
                        MethodHandles.lookup().findStatic(
                                CloudServiceStartedEventHandler.class,
                                "",
                                bootstrapType()
                        ),
                        null
                );
            } catch (ReflectiveOperationException exception) {
                // failure converts the reflective exception into a LinkageError so it can be
                // cached and rethrown like the other linkage errors.
                linked = CloudServiceStartedEventHandler.Linkage.keep(
                        1,
                        null,
                        CloudServiceStartedEventHandler.Linkage.failure(exception)
                );
            } catch (LinkageError error) {
                linked = CloudServiceStartedEventHandler.Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Matches the (Lookup, String, MethodType)CallSite shape that createCallSite calls with
     * lookup, name and expected type.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Each *Type method gives the exact type of its slot; createCallSite rejects a target of any
     * other type, so a change to a caller's parameters must be made here too.
     */
    private static MethodType dispatchEventType() {
        Class[] parameters = {CloudServiceStartedEventHandler.class, CloudServiceStartedEvent.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Slot 2, with the exact type (ListenerProvider, Runnabled)void.
     */
    private static void submitToProvider(ListenerProvider provider, Runnabled<net.galrevik.serverapi.handler.listeners.cloud.CloudHandler> runnabled) {
        CloudServiceStartedEventHandler.Linkage linked = CloudServiceStartedEventHandler.Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CloudServiceStartedEventHandler.Linkage.keep(
                        2,
                        CloudServiceStartedEventHandler.Linkage.createCallSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                submitType()
                        ),
                        null
                );
            } catch (LinkageError error) {
                linked = CloudServiceStartedEventHandler.Linkage.keep(2, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(provider, runnabled);
        } catch (Throwable thrown) {
            throw CloudServiceStartedEventHandler.Linkage.pass(thrown);
        }
    }

    private static MethodType submitType() {
        Class[] parameters = {ListenerProvider.class, Runnabled.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Slot 3. The cast on the invokeExact result fixes the symbolic return type, which must be
     * exactly ListenerProvider.
     */
    private static ListenerProvider getListenerProvider(CloudBasedCore core) {
        CloudServiceStartedEventHandler.Linkage linked = CloudServiceStartedEventHandler.Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CloudServiceStartedEventHandler.Linkage.keep(
                        3,
                        CloudServiceStartedEventHandler.Linkage.createCallSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                providerType()
                        ),
                        null
                );
            } catch (LinkageError error) {
                linked = CloudServiceStartedEventHandler.Linkage.keep(3, null, error);
            }
        }

        try {
            return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw CloudServiceStartedEventHandler.Linkage.pass(thrown);
        }
    }

    private static MethodType providerType() {
        Class[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(ListenerProvider.class, parameters);
    }

    /**
     * Slot 4; the target takes no arguments and returns CloudBasedCore exactly.
     */
    private static CloudBasedCore getCore() {
        CloudServiceStartedEventHandler.Linkage linked = CloudServiceStartedEventHandler.Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CloudServiceStartedEventHandler.Linkage.keep(
                        4,
                        CloudServiceStartedEventHandler.Linkage.createCallSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                coreType()
                        ),
                        null
                );
            } catch (LinkageError error) {
                linked = CloudServiceStartedEventHandler.Linkage.keep(4, null, error);
            }
        }

        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CloudServiceStartedEventHandler.Linkage.pass(thrown);
        }
    }

    private static MethodType coreType() {
        Class[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Slot 5, with the exact type (CloudHandler, CloudServiceStartedEvent)void.
     */
    private static void handleCloudEvent(CloudHandler handler, CloudServiceStartedEvent event) {
        CloudServiceStartedEventHandler.Linkage linked = CloudServiceStartedEventHandler.Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CloudServiceStartedEventHandler.Linkage.keep(
                        5,
                        CloudServiceStartedEventHandler.Linkage.createCallSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                handleType()
                        ),
                        null
                );
            } catch (LinkageError error) {
                linked = CloudServiceStartedEventHandler.Linkage.keep(5, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handler, event);
        } catch (Throwable thrown) {
            throw CloudServiceStartedEventHandler.Linkage.pass(thrown);
        }
    }

    private static MethodType handleType() {
        Class[] parameters = {CloudHandler.class, CloudServiceStartedEvent.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    // Lazily linked call sites, cached per slot together with any linkage failure.
    private static final class Linkage {
        /**
         * The linked CallSite or MethodHandle; it is null when error is set.
         */
        final Object value;
        final LinkageError error;
        /**
         * Six slots, 0 to 5, one per linking helper above; the atomic array makes a stored Linkage
         * visible to all threads.
         */
        static final AtomicReferenceArray<CloudServiceStartedEventHandler.Linkage> cells = new AtomicReferenceArray(6);

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores only into an empty slot and then returns whatever the slot holds. A thread that
         * loses a race gets the winner's record, which may hold an error even when its own link
         * succeeded.
         */
        static CloudServiceStartedEventHandler.Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CloudServiceStartedEventHandler.Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is rethrown on every call rather than being cleared.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * arguments[2] is the expected MethodType, because callers pass lookup, name and type in
         * that order. An Error passes through unchanged and any other throwable becomes a
         * BootstrapMethodError, so the callers' LinkageError catches see every bootstrap failure
         * except non-linkage Errors, which are not cached.
         */
        static Object createCallSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Accepts only a bootstrap whose first of at least two parameters is a Lookup; its result
         * is passed through the identity handle for the class in arguments[2], which checks that
         * the result has that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise the checks run in order and the last
         * match wins, with IncompatibleClassChangeError as the default; for example, a
         * NoSuchMethodException without a cause becomes a NoSuchMethodError whose cause is that
         * exception.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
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
        }

        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is erased and never checked, so any throwable escapes as is; the
            // RuntimeException return type lets callers write throw pass(x) so the compiler treats
            // the branch as ending there.
            throw (T) thrown;
        }
    }
}
