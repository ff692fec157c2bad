/*
 * Handles the Bukkit EntityChangeBlockEvent by looking up the current core, converting it to a
 * BukkitCore, getting its ListenerProvider and passing that provider a callback that calls
 * invokeHandler with the event's entity, block and the event itself. Each call to another class
 * goes through a private static helper that links a CallSite on first use through the class's
 * bootstrap method and caches it in its own Linkage.CELLS slot. The generic handleEvent(Event)
 * casts and forwards through handleChange. The static initializer must fill ints before encrypted
 * and strings, because every table is indexed through ints, and bootstrap reads records from
 * strings.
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
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitHandler;
import net.galrevik.serverapi.utils.common.Runnabled;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityChangeBlockEvent;

@SuppressWarnings({"unused", "unchecked", "CallToPrintStackTrace"})
public class EntityChangeBlockEventHandler extends BukkitHandler {

    // Decoded string table; the entry at ints[0] is also the separator that bootstrap splits each
    // record on.
    private static String[] encrypted;
    // Records looked up by bootstrap, indexed by the call-site name parsed as a decimal number;
    // each record is built by copying entries from encrypted.
    private static String[] strings;
    // Index and size constants shared by every other table, so they must exist before any of them
    // is built.
    private static int[] ints;
    // Field types for the getter and setter branches of bootstrap, picked by an index stored in
    // the record.
    private static Class<?>[] classes;

    @EventHandler
    public void handleEvent(EntityChangeBlockEvent event) {
        // Order matters: the core must be resolved and converted before the provider can be taken
        // from it.
        var core = toBukkitCore(currentCore());
        var provider = obtainProvider(core);
        // getEntity and getBlock sit inside the lambda, so they run each time the provider runs
        // the callback, not once before dispatch.
        runDispatch(provider, run -> invokeHandler(run, getEntity(event), getBlock(event), event));
    }

    @Override
    public void handleEvent(Event event) {
        // The cast throws ClassCastException if a different event type is passed in.
        handleChange(this, ((EntityChangeBlockEvent) event));
    }

    private static void initInts() {

        // Every slot is filled from a constant expression; the other tables take their sizes and
        // indices from these values.
        ints = new int[10];
        ints[0] = ((0xC5 ^ 155 ^ 0x8D ^ 0xD3) & (73 ^ 1 ^ 25 ^ 91));
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0x30 ^ 0x1b ^ (0x87 ^ 0xa8);
        ints[5] = 59 ^ 62;
        ints[6] = 28 + 85 - 7 + 31 ^ 81 + 121 - 159 + 86;
        ints[7] = 0x95 ^ 0x92;
        ints[8] = 140 + 36 - 145 + 110 ^ 89 + 121 - 205 + 134;
        ints[9] = 0x31 ^ 0x38;
    }

    private static void initEncrypted() {

        // The table is sized by ints[9], and each write goes through an ints index, so every index
        // used here must stay below that size.
        encrypted = new String[ints[9]];
        encrypted[ints[0]] = decryptDes("", "");
        encrypted[ints[1]] = decryptDesNoAlgorithm("", "");
        encrypted[ints[3]] = decryptDes("", "");
        encrypted[ints[2]] = decryptDes("", "");
        encrypted[ints[4]] = decryptXor("", "");
        encrypted[ints[5]] = decryptDes("", "");
        encrypted[ints[8]] = decryptXor("", "");
        encrypted[ints[7]] = decryptDesNoAlgorithm("", "");
        encrypted[ints[6]] = decryptXor("", "");
    }

    private static void initStrings() {

        // Entries are copied from encrypted in a permuted order; an index that is never written
        // stays null, and a call site naming it would fail inside bootstrap.
        strings = new String[ints[6]];
        strings[ints[1]] = encrypted[ints[1]];
        strings[ints[2]] = encrypted[ints[3]];
        strings[ints[4]] = encrypted[ints[2]];
        strings[ints[3]] = encrypted[ints[4]];
        strings[ints[5]] = encrypted[ints[5]];
        strings[ints[7]] = encrypted[ints[8]];
        strings[ints[0]] = encrypted[ints[7]];
        strings[ints[8]] = encrypted[ints[6]];
        // Allocated here so that it exists before any call site is linked.
        classes = new Class[ints[0]];
    }

    // Each entry holds owner class, member name, a kind marker (its length selects method or field access) and a descriptor or class index.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // Integer.parseInt throws NumberFormatException for a name that is not a number; the
            // catch below prints it and returns null.
            var string = strings[Integer.parseInt(name)].split(encrypted[ints[0]]);
            var invokeClass = Class.forName(string[ints[0]]);
            var method = string[ints[1]];
            MethodHandle methodHandle = null;
            // Only the length of the third field matters: a length up to ints[3] selects a method,
            // and anything longer selects field access.
            int type = string[ints[2]].length();
            if (type <= ints[3]) {
                // The descriptor is resolved with this class's loader, so the types it names must
                // be visible from it.
                var invokeMethodType = MethodType.fromMethodDescriptorString(string[ints[3]], EntityChangeBlockEventHandler.class.getClassLoader());
                if (type == ints[3]) {
                    // A length equal to ints[3] selects virtual dispatch; any shorter length
                    // selects a static lookup.
                    methodHandle = lookup.findVirtual(invokeClass, method, invokeMethodType);
                } else {
                    methodHandle = lookup.findStatic(invokeClass, method, invokeMethodType);
                }
            } else {
                // For fields, the fourth field holds an index into classes instead of a
                // descriptor.
                var declaredClass = classes[Integer.parseInt(string[ints[3]])];
                if (type == ints[2]) {
                    methodHandle = lookup.findGetter(invokeClass, method, declaredClass);
                } else if (type == ints[4]) {
                    methodHandle = lookup.findStaticGetter(invokeClass, method, declaredClass);
                } else if (type == ints[5]) {
                    methodHandle = lookup.findSetter(invokeClass, method, declaredClass);
                } else {
                    methodHandle = lookup.findStaticSetter(invokeClass, method, declaredClass);
                }
            }
            // ConstantCallSite fixes the target, so the lookup is done once per call site.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // Any failure is printed and turns into a null return; Linkage.site then sees a
            // non-CallSite, throws ClassCastException and wraps it in BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String encryptedString, String key) {

        try {
            // The key text is UTF-8 encoded and hashed, and the hash is cut to ints[6] bytes to
            // form the DES key; the ciphertext is Base64-decoded, decrypted with mode ints[3] and
            // read back as UTF-8.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any failure the trace is printed and null is returned, so the table slot stays
            // null.
            e.printStackTrace();
        }

        return null;
    }

    private static String decryptDesNoAlgorithm(String encryptedString, String key) {

        try {
            // Unlike decryptDes, the full digest becomes the key with no truncation, and the
            // algorithm name comes from the arguments rather than a fixed "DES".
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static String decryptXor(String encryptedString, String key) {

        // The Base64 payload is first decoded to UTF-8 text, then each character is XORed with the
        // key.
        encryptedString = new String(Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        var builder = new StringBuilder();
        var secu = key.toCharArray();
        int secuId = ints[0];
        for (char c : encryptedString.toCharArray()) {
            // The key index wraps modulo the key length, so with a three-character key the text
            // positions 0, 1, 2 and 3 use key characters 0, 1, 2 and 0.
            builder.append((char) (c ^ secu[secuId++ % secu.length]));
        }
        return String.valueOf(builder);
    }

    static {
        // This order is required: initEncrypted reads ints, and initStrings reads both ints and
        // encrypted.
        initInts();
        initEncrypted();
        initStrings();

    }

    private static void runDispatch(ListenerProvider provider, Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> runnabled) {
        // Slot 0 is reserved for the dispatch site; a null slot means it has not been linked yet.
        Linkage linkage = Linkage.CELLS.get(0);
        if (linkage == null) {
            Object indySite = null;
            try {
                // Linkage.site checks that the returned CallSite's target type equals dispatchType
                // before the site is stored.
                indySite = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType());
                // If another thread stored slot 0 first, keep returns that stored Linkage and this
                // one is discarded.
                linkage = Linkage.keep(0, indySite, null);
            } catch (LinkageError e) {
                // A link failure is cached too, so every later call rethrows the same error
                // instead of trying again.
                linkage = Linkage.keep(0, null, e);
            }
        }
        // invokeExact needs the static argument types to match dispatchType exactly, which the
        // parameter declarations ensure.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(provider, runnabled);
        } catch (Throwable t) {
            // pass rethrows the original throwable unchanged, including checked ones, without
            // wrapping.
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the bootstrap MethodHandle that every other helper uses to link its site.
        Linkage linkage = Linkage.CELLS.get(1);
        if (linkage == null) {
            MethodHandle indyHandle = null;
            try {
                indyHandle = MethodHandles.lookup().findStatic(EntityChangeBlockEventHandler.class, "", bootstrapType());
                linkage = Linkage.keep(1, indyHandle, null);
            } catch (ReflectiveOperationException e) {
                // Reflective exceptions are turned into the matching LinkageError so that they fit
                // the cached error field.
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's signature (Lookup, String, MethodType) returning CallSite;
        // findStatic fails if these differ.
        Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    private static MethodType dispatchType() {
        // Must match the invokeExact call in runDispatch: void, taking ListenerProvider and
        // Runnabled.
        Class<?>[] parameterTypes = {ListenerProvider.class, Runnabled.class};
        return MethodType.methodType(Void.TYPE, parameterTypes);
    }

    private static ListenerProvider obtainProvider(BukkitCore bukkitCore) {
        // Slot 2 holds the provider site; the linking pattern is the same as in runDispatch.
        Linkage linkage = Linkage.CELLS.get(2);
        if (linkage == null) {
            Object indySite = null;
            try {
                indySite = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", providerType());
                linkage = Linkage.keep(2, indySite, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        try {
            // The cast fixes the expected return type for invokeExact, which must equal
            // providerType's return type, or WrongMethodTypeException is thrown.
            return (ListenerProvider) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitCore);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType providerType() {
        Class<?>[] parameterTypes = {BukkitCore.class};
        return MethodType.methodType(ListenerProvider.class, parameterTypes);
    }

    private static BukkitCore toBukkitCore(CloudBasedCore cloudBasedCore) {
        // Slot 3 holds the CloudBasedCore to BukkitCore conversion site.
        Linkage linkage = Linkage.CELLS.get(3);
        if (linkage == null) {
            Object indySite = null;
            try {
                indySite = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType());
                linkage = Linkage.keep(3, indySite, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType bukkitCoreType() {
        Class<?>[] parameterTypes = {CloudBasedCore.class};
        return MethodType.methodType(BukkitCore.class, parameterTypes);
    }

    private static CloudBasedCore currentCore() {
        // Slot 4 holds the site that returns the current core; it takes no arguments.
        Linkage linkage = Linkage.CELLS.get(4);
        if (linkage == null) {
            Object indySite = null;
            try {
                indySite = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", currentCoreType());
                linkage = Linkage.keep(4, indySite, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        try {
            // The call passes no arguments, matching currentCoreType's empty parameter list.
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType currentCoreType() {
        Class<?>[] parameterTypes = {};
        return MethodType.methodType(CloudBasedCore.class, parameterTypes);
    }

    private static void invokeHandler(net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler bukkitHandler, Entity entity, Block block, EntityChangeBlockEvent entityChangeBlockEvent) {
        // Slot 5 holds the site that runs one handler with the entity, block and event.
        Linkage linkage = Linkage.CELLS.get(5);
        if (linkage == null) {
            Object indySite = null;
            try {
                indySite = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", invokeHandlerType());
                linkage = Linkage.keep(5, indySite, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(bukkitHandler, entity, block, entityChangeBlockEvent);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType invokeHandlerType() {
        Class<?>[] parameterTypes = {net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler.class, Entity.class, Block.class, EntityChangeBlockEvent.class};
        return MethodType.methodType(Void.TYPE, parameterTypes);
    }

    private static Entity getEntity(EntityChangeBlockEvent entityChangeBlockEvent) {
        // Slot 6 holds the entity accessor site.
        Linkage linkage = Linkage.CELLS.get(6);
        if (linkage == null) {
            Object indySite = null;
            try {
                indySite = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityType());
                linkage = Linkage.keep(6, indySite, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        try {
            return (Entity) ((CallSite) linkage.get()).getTarget().invokeExact(entityChangeBlockEvent);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType entityType() {
        Class<?>[] parameterTypes = {EntityChangeBlockEvent.class};
        return MethodType.methodType(Entity.class, parameterTypes);
    }

    private static Block getBlock(EntityChangeBlockEvent entityChangeBlockEvent) {
        // Slot 7 holds the block accessor site.
        Linkage linkage = Linkage.CELLS.get(7);
        if (linkage == null) {
            Object indySite = null;
            try {
                indySite = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", blockType());
                linkage = Linkage.keep(7, indySite, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }
        try {
            return (Block) ((CallSite) linkage.get()).getTarget().invokeExact(entityChangeBlockEvent);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType blockType() {
        Class<?>[] parameterTypes = {EntityChangeBlockEvent.class};
        return MethodType.methodType(Block.class, parameterTypes);
    }

    private static void handleChange(EntityChangeBlockEventHandler entityChangeBlockEventHandler, EntityChangeBlockEvent entityChangeBlockEvent) {
        // Slot 8 holds the site used by handleEvent(Event); it takes this handler and the cast
        // event.
        Linkage linkage = Linkage.CELLS.get(8);
        if (linkage == null) {
            Object indySite = null;
            try {
                indySite = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleChangeType());
                linkage = Linkage.keep(8, indySite, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(8, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(entityChangeBlockEventHandler, entityChangeBlockEvent);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType handleChangeType() {
        Class<?>[] parameterTypes = {EntityChangeBlockEventHandler.class, EntityChangeBlockEvent.class};
        return MethodType.methodType(Void.TYPE, parameterTypes);
    }

    // Lazily linked call sites, one cell per invocation site; a link failure is cached and rethrown on every use.
    private static final class Linkage {
        /**
         * Nine cells, one per slot from 0 to 8 used by the helpers; a new helper needs a new index
         * and a larger array.
         */
        static final AtomicReferenceArray<Linkage> CELLS = new AtomicReferenceArray<>(9);

        final Object value;

        /**
         * Set instead of value when linking failed; get checks it first.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int key, Object value, LinkageError error) {
            // compareAndSet installs only into an empty cell, and the reread returns whichever
            // Linkage won, so concurrent callers all agree on one result.
            CELLS.compareAndSet(key, null, new Linkage(value, error));
            return CELLS.get(key);
        }

        Object get() {
            // The same cached error instance is thrown on every call.
            if (this.error != null) throw this.error;
            return this.value;
        }

        /**
         * args are the lookup, the name and the expected MethodType, in that order, which is why
         * args[2] is used as the required target type.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                // A site whose target type differs from the requested type is rejected here,
                // before any invokeExact can fail on it later.
                if (!((CallSite) made).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Rejects bootstrap handles that take fewer than two parameters or do not take a
                // Lookup first.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // The bootstrap result is passed through an identity handle of type args[2], so a
                // result of the wrong type fails the conversion and is wrapped.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned as it is, without wrapping.
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            // Starts with IncompatibleClassChangeError and narrows it for the three known
            // reflective types; for example, a NoSuchMethodException without a cause becomes a
            // NoSuchMethodError whose cause is that exception.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
