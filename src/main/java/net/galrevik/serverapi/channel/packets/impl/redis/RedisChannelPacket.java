/*
 * Sends a packet to a list of cloud services. sendRedisPacket gets the cloud API, its service
 * manager, that manager's service list and the core's own service, appends that service to a copy
 * of the list, and hands the packet and list to a send call. Each step runs through a private
 * helper that links a CallSite once per CallSiteLinkage slot; bootstrap resolves the real target
 * from a stringTable record. The static initializer must fill intTable, then encryptedTable, then
 * stringTable, because each table is built from the earlier ones. Linked sites and linkage errors
 * are both cached, so a slot that failed once keeps throwing the same error.
 */
package net.galrevik.serverapi.channel.packets.impl.redis;

import eu.thesimplecloud.api.ICloudAPI;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.api.service.ICloudServiceManager;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.packets.ChannelPacket;

/**
 * Abstract base whose shown code declares no abstract members; subclasses inherit sendRedisPacket
 * unchanged.
 */
public abstract class RedisChannelPacket extends ChannelPacket {

    /**
     * Field types for field-accessor records, indexed by the number in a record's fourth part;
     * initStringTable sizes it but sets no elements.
     */
    private static Class[] classTable;
    /**
     * Records read by bootstrap, indexed by the call-site name parsed as an int; each holds class
     * name, member name, kind marker and descriptor, split by a shared delimiter.
     */
    private static String[] stringTable;
    /**
     * Small constants used as array sizes, indices and comparison bounds everywhere else, so it
     * must be filled before any other table.
     */
    private static int[] intTable;
    /**
     * Decoded strings: one entry is the record delimiter used by bootstrap, and the rest are
     * copied into stringTable.
     */
    private static String[] encryptedTable;

    static {
        // Order is required: the decode helpers index intTable, and initStringTable reads
        // encryptedTable.
        initIntTable();
        initEncryptedTable();
        initStringTable();
    }

    // Resolves a call site from an encoded "class, name, kind, descriptor" entry of the string table.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String identifier, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        MethodHandle methodHandle = null;
        Class<?> clazz;
        String accessName;
        String[] args;
        try {
            // The call-site name is a decimal index into stringTable; a non-numeric name throws
            // NumberFormatException, which the catch below turns into a null return.
            int identifyHash = Integer.parseInt(identifier);
            String data = stringTable[identifyHash];
            // After the split, the parts at intTable[0..3] are class name, member name, kind
            // marker and method descriptor (or classTable index).
            args = data.split(encryptedTable[intTable[0]]);
            clazz = Class.forName(args[intTable[0]]);
            accessName = args[intTable[1]];

            // Only the length of the kind marker matters: lengths up to intTable[3] select a
            // method lookup, and longer ones select a field accessor.
            int lookupType = args[intTable[2]].length();
            if (lookupType <= intTable[3]) {
                // The descriptor is resolved with this class's loader, so the types it names must
                // be visible to that loader.
                MethodType methodType2 = MethodType.fromMethodDescriptorString(args[intTable[3]], RedisChannelPacket.class.getClassLoader());
                // A length equal to intTable[3] means an instance method, whose handle takes the
                // receiver as its first argument; shorter means a static method.
                if (lookupType == intTable[3]) {
                    methodHandle = lookup.findVirtual(clazz, accessName, methodType2);
                } else {
                    methodHandle = lookup.findStatic(clazz, accessName, methodType2);
                }
            } else {
                // For field kinds, the fourth part is a numeric index into classTable rather than
                // a descriptor.
                Class fieldType = classTable[Integer.parseInt(args[intTable[3]])];
                // The lengths intTable[2], intTable[4] and intTable[5] pick instance getter,
                // static getter and instance setter; any other length falls through to a static
                // setter.
                if (lookupType == intTable[2]) {
                    methodHandle = lookup.findGetter(clazz, accessName, fieldType);
                } else if (lookupType == intTable[4]) {
                    methodHandle = lookup.findStaticGetter(clazz, accessName, fieldType);
                } else if (lookupType == intTable[5]) {
                    methodHandle = lookup.findSetter(clazz, accessName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz, accessName, fieldType);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
        // ConstantCallSite fixes the target for good; site still checks that the target's type
        // matches the type requested for the slot.
        return new ConstantCallSite(methodHandle);
    }

    /**
     * Each helper rethrows whatever its target throws, unchanged, so a failure at any step stops
     * the send before sendPacket is reached.
     */
    public void sendRedisPacket() {
        ICloudAPI cloudApi = getCloudApi();
        ICloudServiceManager serviceManager = getServiceManager(cloudApi);
        // Copying into a new ArrayList lets the service be appended without touching the manager's
        // own list.
        List<ICloudService> services = new ArrayList<>(findServices(serviceManager));
        CloudBasedCore core = getCore();
        // The core's own service goes at the end of the copied list, after every service returned
        // by findServices.
        addService(services, getCloudService(core));
        sendPacket(this, services);
    }

    /**
     * Hashes the key text, trims or zero-pads the digest to intTable[8] bytes as DES key material,
     * and decrypts the Base64 input; it prints and returns null on any failure.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intTable[3] is the string length 2, which is Cipher.DECRYPT_MODE.
            cipher.init(intTable[3], secretKeySpec);
            // Base64 is decoded first, then the bytes are decrypted, then the result is read as
            // UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Nine constants computed from fixed expressions; every other table reads them, so this runs
     * first.
     */
    private static void initIntTable() {
        intTable = new int[9];
        intTable[0] = (0x9C ^ 0xA3 ^ (0x5B ^ 0x6A)) & (61 + 122 - 117 + 89 ^ '6' + 'G' - 1 + 25 ^ -" ".length());
        // Entries 1, 2 and 3 come straight from string lengths: 1, 3 and 2.
        intTable[1] = " ".length();
        intTable[2] = "   ".length();
        intTable[3] = "  ".length();
        intTable[4] = 0xC1 ^ 0xC5;
        intTable[5] = 30 + '^' - 63 + 112 ^ 'v' + '\f' - '(' + 'N';
        intTable[6] = 0xD2 ^ 0xA8 ^ (0xCA ^ 0xB7);
        intTable[7] = 0xAC ^ 0xAA;
        intTable[8] = 0x99 ^ 0x91;
    }

    /**
     * Copies seven encryptedTable entries into stringTable in a permuted order, so a call-site
     * index need not equal the encryptedTable index; the delimiter entry
     * encryptedTable[intTable[0]] is the only assigned one not copied.
     */
    private static void initStringTable() {
        stringTable = new String[intTable[6]];
        RedisChannelPacket.stringTable[intTable[2]] = encryptedTable[intTable[1]];
        RedisChannelPacket.stringTable[intTable[3]] = encryptedTable[intTable[3]];
        RedisChannelPacket.stringTable[intTable[1]] = encryptedTable[intTable[2]];
        RedisChannelPacket.stringTable[intTable[4]] = encryptedTable[intTable[4]];
        RedisChannelPacket.stringTable[intTable[5]] = encryptedTable[intTable[5]];
        RedisChannelPacket.stringTable[intTable[7]] = encryptedTable[intTable[7]];
        RedisChannelPacket.stringTable[intTable[0]] = encryptedTable[intTable[6]];
        // classTable gets intTable[0] slots, all left null.
        classTable = new Class[intTable[0]];
    }

    /**
     * Base64-decodes the input, then XORs each char with the key char at the same position modulo
     * the key length.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intTable[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = intTable[0];
        while (index < length) {
            char c = chars[index];
            // With key "ab", chars 0, 1 and 2 are XORed with 'a', 'b' and 'a', because 2 % 2 wraps
            // back to 0.
            stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Creates intTable[8] slots and fills eight of them by position; it runs after initIntTable
     * and before initStringTable reads the results.
     */
    private static void initEncryptedTable() {
        encryptedTable = new String[intTable[8]];
        RedisChannelPacket.encryptedTable[intTable[0]] = decryptXor("", "");
        RedisChannelPacket.encryptedTable[intTable[1]] = decryptDesPlain("", "");
        RedisChannelPacket.encryptedTable[intTable[3]] = decryptDes("", "");
        RedisChannelPacket.encryptedTable[intTable[2]] = decryptDes("", "");
        RedisChannelPacket.encryptedTable[intTable[4]] = decryptDes("", "");
        RedisChannelPacket.encryptedTable[intTable[5]] = decryptXor("", "");
        RedisChannelPacket.encryptedTable[intTable[7]] = decryptDes("", "");
        RedisChannelPacket.encryptedTable[intTable[6]] = decryptXor("", "");
    }

    /**
     * Same Base64 input, mode and null-on-failure as decryptDes, but it uses the whole digest as
     * key bytes without trimming it.
     */
    private static String decryptDesPlain(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Slot 0: links a site of type (ICloudServiceManager)List on first use and reuses it
     * afterwards.
     */
    private static List findServices(ICloudServiceManager serviceManager) {
        CallSiteLinkage target = CallSiteLinkage.cells.get(0);
        if (target == null) {
            try {
                // If another thread stored slot 0 first, keep returns that entry instead of this
                // one.
                target = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceListType()), null);
            } catch (LinkageError error) {
                // The error is cached, so every later call rethrows it from get without linking
                // again.
                target = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static argument and cast types to equal the site type exactly;
            // changing the List cast or the parameter type breaks the call.
            return (List) ((CallSite) target.get()).getTarget().invokeExact(serviceManager);
        } catch (Throwable thrown) {
            // pass rethrows checked and unchecked throwables alike, without wrapping.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the handle to bootstrap that every other slot uses to link.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage target = CallSiteLinkage.cells.get(1);
        if (target == null) {
            try {
                target = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(RedisChannelPacket.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are converted to a LinkageError, because cache entries
                // only hold that error type.
                target = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                target = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) target.get();
    }

    /**
     * Must match bootstrap's signature: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Site type for findServices: takes the service manager and returns a List.
     */
    private static MethodType serviceListType() {
        Class<?>[] parameters = {ICloudServiceManager.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Slot 2: maps an ICloudAPI to its service manager through a linked site.
     */
    private static ICloudServiceManager getServiceManager(ICloudAPI cloudApi) {
        CallSiteLinkage target = CallSiteLinkage.cells.get(2);
        if (target == null) {
            try {
                target = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceManagerType()), null);
            } catch (LinkageError error) {
                target = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (ICloudServiceManager) ((CallSite) target.get()).getTarget().invokeExact(cloudApi);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType serviceManagerType() {
        Class<?>[] parameters = {ICloudAPI.class};
        return MethodType.methodType(ICloudServiceManager.class, parameters);
    }

    /**
     * Slot 3: a site that takes no arguments and returns the ICloudAPI.
     */
    private static ICloudAPI getCloudApi() {
        CallSiteLinkage target = CallSiteLinkage.cells.get(3);
        if (target == null) {
            try {
                target = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudApiType()), null);
            } catch (LinkageError error) {
                target = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (ICloudAPI) ((CallSite) target.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType cloudApiType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(ICloudAPI.class, parameters);
    }

    /**
     * Slot 4: a (List, Object)boolean site, matching the List.add shape; sendRedisPacket ignores
     * the result.
     */
    private static boolean addService(List list, Object element) {
        CallSiteLinkage target = CallSiteLinkage.cells.get(4);
        if (target == null) {
            try {
                target = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addServiceType()), null);
            } catch (LinkageError error) {
                target = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) target.get()).getTarget().invokeExact(list, element);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType addServiceType() {
        Class<?>[] parameters = {List.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 5: maps the core to its ICloudService.
     */
    private static ICloudService getCloudService(CloudBasedCore core) {
        CallSiteLinkage target = CallSiteLinkage.cells.get(5);
        if (target == null) {
            try {
                target = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudServiceType()), null);
            } catch (LinkageError error) {
                target = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (ICloudService) ((CallSite) target.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType cloudServiceType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(ICloudService.class, parameters);
    }

    /**
     * Slot 6: a site that takes no arguments and returns the CloudBasedCore.
     */
    private static CloudBasedCore getCore() {
        CallSiteLinkage target = CallSiteLinkage.cells.get(6);
        if (target == null) {
            try {
                target = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                target = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) target.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType coreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Slot 7: delivers the packet to the list; the site returns void, so invokeExact is a bare
     * statement.
     */
    private static void sendPacket(RedisChannelPacket packet, List services) {
        CallSiteLinkage target = CallSiteLinkage.cells.get(7);
        if (target == null) {
            try {
                target = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendPacketType()), null);
            } catch (LinkageError error) {
                target = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) target.get()).getTarget().invokeExact(packet, services);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType sendPacketType() {
        Class<?>[] parameters = {RedisChannelPacket.class, List.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Caches each linked call site (or the linkage error) once per slot.
    private static final class CallSiteLinkage {
        /**
         * One slot per helper, eight in all; once a slot is set it is never replaced.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);
        /**
         * Returned by get only when error is null.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means the first writer wins; the return reads the slot again so
         * losing threads get the stored entry.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached error on each call, so a failed link fails the same way every time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls bootstrap with (lookup, name, type) and checks that the result is a CallSite whose
         * target type equals arguments[2].
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object object = bootstrap.invokeWithArguments(arguments);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) object).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and Lookup first, then passes its
         * result through an identity handle of the class in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is; otherwise the exception type
         * picks the error, for example NoSuchMethodException gives NoSuchMethodError.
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
            // The error's cause is set to the original cause, or to the exception itself when it
            // has none.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Generic erasure makes the cast to T unchecked, so any throwable escapes; the
         * RuntimeException return type lets callers write throw pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
