/*
 * Routes a cloud service unregistered event to cloud handlers, with every call to outside code
 * going through a call site that is linked lazily at runtime. The static initializer decrypts a
 * table of member references. On first use, each call helper has bootstrap look up one entry by
 * its index string, split it and build a method handle, then caches the resulting call site, or
 * the linkage error, in a shared Linkage slot. Later calls reuse that cached call site and invoke
 * its target with the exact argument types the helper declares.
 */
package net.galrevik.serverapi.internal.handlers.cloud.service;

import eu.thesimplecloud.api.event.service.CloudServiceUnregisteredEvent;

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

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.internal.handlers.cloud.CloudEventHandler;

/**
 * Event handler whose entry points delegate through the private call helpers below rather than
 * calling collaborators directly.
 */
public class CloudServiceUnregisteredEventHandler extends CloudEventHandler {

    public void handleEvent(CloudServiceUnregisteredEvent event) {
        // Three linked calls run in sequence: call site "0" takes no arguments and yields the
        // core, call site "1" maps it to a listener provider, and call site "2" receives that
        // provider with a callback that pairs each CloudHandler it is given with this event via
        // call site "4".
        dispatchRun(getListenerProvider(getCloudBasedCore()), cloudHandler -> handleUnregistered(cloudHandler, event));
    }

    /**
     * Builds the DES key from the first eight bytes (intConstants[7] is 8) of the MD5 digest of
     * the key text, Base64-decodes the input, decrypts it and reads the result as UTF-8; any
     * failure prints the stack trace and yields null.
     */
    private static String decryptDes(String obj, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digestOfPassword = md.digest(key.getBytes(StandardCharsets.UTF_8));
            byte[] keyByte = Arrays.copyOf(digestOfPassword, intConstants[7]);
            final SecretKeySpec keySpec = new SecretKeySpec(keyByte, "DES");
            // With no mode given, the JDK providers default to ECB with PKCS5 padding.
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            final byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)));
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same flow as decryptDes but keyed with the whole 16-byte MD5 digest, which Blowfish accepts
     * because its key length is variable.
     */
    private static String decryptBlowfish(String obj, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digestOfPassword = md.digest(key.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec keySpec = new SecretKeySpec(digestOfPassword, "Blowfish");
            final Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            final byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)));
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Small integers used as indices and sizes; initIntConstants fills them as {0, 1, 3, 2, 4, 5,
     * 6, 8}.
     */
    private static int[] intConstants;
    /**
     * Decrypted strings: slot 0 is the separator bootstrap splits on, and slots 1 to 5 are member
     * references copied into names.
     */
    private static String[] stringConstants;

    /**
     * Member reference table indexed by the numeric name passed to bootstrap, five entries from 0
     * to 4.
     */
    private static String[] names;
    /**
     * Field types looked up by index for field references in bootstrap.
     */
    private static Class[] classConstants;

    // Resolves an encoded member reference (class, name, descriptor, kind) into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is a decimal index into names, so "2" from dispatchRun selects
            // names[2]; a non-number throws and is caught below.
            String data = names[Integer.parseInt(name)];
            // Splitting on the separator in stringConstants[0] yields class name, member name,
            // kind marker, and descriptor or class index as parts 0 to 3.
            String[] splitted = data.split(stringConstants[intConstants[0]]);
            Class<?> clazz = Class.forName(splitted[intConstants[0]]);
            String fieldOrMethodName = splitted[intConstants[1]];
            String methodTypeString = splitted[intConstants[2]];
            // Only the length of the kind marker matters: 2 means instance method, 0 or 1 static
            // method, 3 instance getter, 4 static getter, 5 instance setter, anything longer
            // static setter.
            int methodType = methodTypeString.length();
            MethodHandle handle = null;
            if (methodType <= intConstants[3]) {
                // Method descriptors are parsed with this class's loader, so their types resolve
                // as they would for this class.
                MethodType realType = MethodType.fromMethodDescriptorString(splitted[intConstants[3]], CloudServiceUnregisteredEventHandler.class.getClassLoader());
                if (methodType == intConstants[3]) {
                    handle = lookup.findVirtual(clazz, fieldOrMethodName, realType);
                    // CALL VIRTUAL: a=b.method()
                } else {
                    handle = lookup.findStatic(clazz, fieldOrMethodName, realType);
                    // CALL STATIC: a=method()
                }
            } else {
                // For field kinds, part 3 is a decimal index into classConstants that gives the
                // field type.
                Class<?> fieldClass = classConstants[Integer.parseInt(splitted[intConstants[3]])];
                if (methodType == intConstants[2]) {
                    // GET FIELD: field=a
                    handle = lookup.findGetter(clazz, fieldOrMethodName, fieldClass);
                } else if (methodType == intConstants[4]) {
                    // GET STATIC FIELD: field=a
                    handle = lookup.findStaticGetter(clazz, fieldOrMethodName, fieldClass);
                } else if (methodType == intConstants[5]) {
                    // SET FIELD: field = a
                    handle = lookup.findSetter(clazz, fieldOrMethodName, fieldClass);
                } else {
                    // SET STATIC FIELD: field = a
                    handle = lookup.findStaticSetter(clazz, fieldOrMethodName, fieldClass);
                }
            }

            // ConstantCallSite fixes the handle permanently; Linkage.link still rejects it unless
            // its type equals the type the caller asked for.
            return new ConstantCallSite(handle);

        } catch (Exception e) {
            // Any failure is printed and null is returned; link then sees a non-CallSite and
            // raises BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }
    static{
        // Integer constants must exist first, since initStringConstants uses them for its array
        // size and indices.
        initIntConstants();
        initStringConstants();

        // names gets five entries (intConstants[5] is 5), copied in a shuffled order: names[2]
        // from slot 1, names[4] from slot 2, names[3] from slot 3, names[1] from slot 4 and
        // names[0] from slot 5.
        names = new String[intConstants[5]];
        names[intConstants[3]] = stringConstants[intConstants[1]];
        names[intConstants[4]] = stringConstants[intConstants[3]];
        names[intConstants[2]] = stringConstants[intConstants[2]];
        names[intConstants[1]] = stringConstants[intConstants[4]];
        names[intConstants[0]] = stringConstants[intConstants[5]];

        classConstants = new Class[intConstants[0]];
    }

    private static void initIntConstants(){
        intConstants = new int[8];
        // The left value is ANDed with its own bitwise complement, so the result is 0.
        intConstants[0] = (0xf7 ^ 0x95 ^ (0xa4 ^ 0x8a)) & (0x4c ^ 0x35 ^ (0x60 ^ 0x55) ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 0x62 ^ 0x66;
        intConstants[5] = 0x33 ^ 0x7a ^ (0x61 ^ 0x2d);
        intConstants[6] = 0xac ^ 0xaa;
        // Additive operators bind tighter than ^, so this is 142 ^ 134, which is 8, the key length
        // decryptDes cuts the digest to.
        intConstants[7] = 75 + 111 - 127 + 83 ^ 26 + 74 - 93 + 127;
    }
    private static void initStringConstants(){
        // Six slots (intConstants[6]); slot 4 alone is Blowfish-encrypted, and the rest use DES.
        stringConstants = new String[intConstants[6]];
        stringConstants[intConstants[0]] = decryptDes("dgdx2KZ252o=", "WehyI");
        stringConstants[intConstants[1]] = decryptDes("mG6RNz2Zfu0awUQYOuCJtMdfpOl8UyFZHxBGO3j4bRbQ9V4p3a9mAghDo3krGjGj3fAnep0lgkLk3gD/Xja0JOKGxiYTw8wXKFob+4TgJKP0TUSBD6nB2RMJ/WYdqVYmKWsU1sM9MNVDtE6DuLEF3iqkA6bKGHH+nzJvKJsqdn4=", "bvvcw");
        stringConstants[intConstants[3]] = decryptDes("HAfD1fdk1QnzHR9E5gOFaGHJyCW5xbzGIRgGk5ISTNsf0BJ7upQp3dMCSJQ7iWedByXHNvC+pWlUuMWmsNz3GMs2mbZQfbSnw51Fp6aDvnbFVjD++h00ZrdrVwdooRuFvVjeBfUdXHzYfKF9kJkcL2eDL23vaADdQJtEvqwHEvqQbNy/4XCCOFmrYbeeB6iE7TdwI0kivlzkQWiZZ0Fm7A==", "ENWSH");
        stringConstants[intConstants[2]] = decryptDes("kPNNmjcXLSBNn9kv9yGPmBTbg9x6xeZpUY62kpEypvfsKDnRtTeh3HYg6wFROHz28MUTdILdRMAdSO2iCSDMHkLTA04ozDVSQTHiOQsynNAqwH498SvxuAOrw/u1e4wBVyvTpSMHS1FrilxHAsNSpdbh5O0voadpJOAfDHVr8m9wVYa9EI/eBKpGxgCYCOEIoSYkC+RzT0QB6hdiMJs11mLHlkA2KxAy2AbZ38zNfocygwGP6qQ/sw==", "WPoLU");
        stringConstants[intConstants[4]] = decryptBlowfish("LDNWu4V4WFEkqPr53khejuMKfzzakGv1KfvV7Qk4GIvxuw1urYi0jieKVipsDrycQXyJTH6KA7CV8YujGR9KneJXcy4J3ibqpfDf5w1PSuaD3u5tRGamiKr/EGYJU8YW6rAcLb1MNwbf5GeLeYiKKw38SrMXYHPkSeGSezkGDOrgK7YugwM+ww==", "CsdVq");
        stringConstants[intConstants[5]] = decryptDes("VKBS6Sg+nx6qWq0UlzItWftT5Ez9nof7uNRQ97OA9lg6tGtSKZ5KX85Yp+MHW2AojoPr5Zy6mAAq1VuKaTHH5stvoZ5YKlU4D3/enUNufBAKCUngntJGiA==", "GSWhf");
    }

    @Override
    public void handleEvent(Object event) {
        // The cast runs before any linking, so an event of another type fails here with
        // ClassCastException; the typed call goes through call site "3", held in cell 5.
        handleEventTyped(this, (CloudServiceUnregisteredEvent) event);
    }

    /**
     * Each call helper reads its own Linkage cell, links on first use via bootstrap with a fixed
     * name and MethodType, caches success or LinkageError, then calls invokeExact on the target;
     * here cell 0 holds call site "2".
     */
    private static void dispatchRun(net.galrevik.serverapi.handler.listeners.cloud.ListenerProvider arg0, net.galrevik.serverapi.utils.common.Runnabled<net.galrevik.serverapi.handler.listeners.cloud.CloudHandler> arg1) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linking errors are cached too, so a failed link fails the same way on every
                // later call instead of retrying.
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "2", runType()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            // pass rethrows any Throwable, checked ones included, without wrapping; the throw
            // keyword only satisfies the compiler.
            throw Linkage.pass(error);
        }
    }

    /**
     * Resolves the handle to this class's bootstrap method once into cell 1; Linkage.failure turns
     * a reflective failure into the matching LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                Object internal = MethodHandles.lookup().findStatic(CloudServiceUnregisteredEventHandler.class, "bootstrap", bootstrapType());
                linked = Linkage.keep(1, internal, null);
            } catch (ReflectiveOperationException linkageError) {
                linked = Linkage.keep(1, null, Linkage.failure(linkageError));
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Write-once cache entry holding either a linked value or the LinkageError that linking
     * raised.
     */
    private final static class Linkage {

        /**
         * Six slots, one per cached link: 0 dispatchRun, 1 bootstrap handle, 2
         * getListenerProvider, 3 getCloudBasedCore, 4 handleUnregistered, 5 handleEventTyped.
         */
        private static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(6);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError linkageError) {
            this.value = value;
            this.error = linkageError;
        }

        /**
         * compareAndSet stores only while the slot is still null, so when threads race the first
         * entry wins and every caller gets that stored entry back, not its own.
         */
        static Linkage keep(int idx, Object v, LinkageError linkageError) {
            cells.compareAndSet(idx, null, new Linkage(v, linkageError));
            return cells.get(idx);
        }

        /**
         * Throws the cached error on every access, so a failed slot never yields a value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args are lookup, name and MethodType, as in a bootstrap call; the result must be a
         * CallSite whose target type equals args[2], so a null from bootstrap fails the instanceof
         * check.
         */
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException NoSuchMethodError, NoSuchFieldException
         * NoSuchFieldError, and anything else IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the original exception's cause when present, else the
            // exception itself.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Erasure makes the cast to T unchecked, so checked throwables escape undeclared; nothing
         * is ever returned, and the return type only lets callers write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Signature bootstrap must have to be found: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * The exact type call site "2" is linked with, matching dispatchRun's parameters.
     */
    private static MethodType runType() {
        return MethodType.methodType(void.class, net.galrevik.serverapi.handler.listeners.cloud.ListenerProvider.class, net.galrevik.serverapi.utils.common.Runnabled.class);
    }

    /**
     * Cell 2 caches call site "1", which turns a core into a listener provider.
     */
    private static net.galrevik.serverapi.handler.listeners.cloud.ListenerProvider getListenerProvider(net.galrevik.serverapi.CloudBasedCore arg0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "1", providerType()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (net.galrevik.serverapi.handler.listeners.cloud.ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static MethodType providerType() {
        return MethodType.methodType(net.galrevik.serverapi.handler.listeners.cloud.ListenerProvider.class, net.galrevik.serverapi.CloudBasedCore.class);
    }

    /**
     * Cell 3 caches call site "0", which takes no arguments.
     */
    private static net.galrevik.serverapi.CloudBasedCore getCloudBasedCore() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "0", coreType()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (net.galrevik.serverapi.CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static MethodType coreType() {
        return MethodType.methodType(net.galrevik.serverapi.CloudBasedCore.class);
    }

    /**
     * Cell 4 caches call site "4"; it is linked the first time the callback runs, not when
     * handleEvent starts.
     */
    private static void handleUnregistered(net.galrevik.serverapi.handler.listeners.cloud.CloudHandler arg0, eu.thesimplecloud.api.event.service.CloudServiceUnregisteredEvent arg1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "4", unregisteredType()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static MethodType unregisteredType() {
        return MethodType.methodType(void.class, net.galrevik.serverapi.handler.listeners.cloud.CloudHandler.class, eu.thesimplecloud.api.event.service.CloudServiceUnregisteredEvent.class);
    }

    /**
     * Cell 5 caches call site "3", invoked with this handler and the typed event.
     */
    private static void handleEventTyped(net.galrevik.serverapi.internal.handlers.cloud.service.CloudServiceUnregisteredEventHandler arg0, eu.thesimplecloud.api.event.service.CloudServiceUnregisteredEvent arg1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "3", handleType()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static MethodType handleType() {
        return MethodType.methodType(void.class, net.galrevik.serverapi.internal.handlers.cloud.service.CloudServiceUnregisteredEventHandler.class, eu.thesimplecloud.api.event.service.CloudServiceUnregisteredEvent.class);
    }
}
