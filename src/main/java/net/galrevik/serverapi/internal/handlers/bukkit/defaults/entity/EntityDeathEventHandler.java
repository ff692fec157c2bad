/*
 * Routes Bukkit entity death events through call sites that are linked lazily at first use instead
 * of through direct calls. The static initializer fills an int table, then a string table decoded
 * from Base64 ciphertext, then a table of member descriptors copied from those strings. The
 * bootstrap method lll reads a descriptor and resolves the target as a virtual or static method or
 * as a field accessor. Each private helper owns one slot in Linkage.cells, links its call site
 * once, and then reuses the cached site or rethrows the cached linkage error. The typed
 * handleEvent gathers the core, its listener provider, the dead entity and its killer for
 * dispatchDeath, and the generic handleEvent forwards to handleDeath.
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

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDeathEvent;

/**
 * The event entry points reach their targets only through helpers that invoke a cached CallSite
 * with invokeExact.
 */
public class EntityDeathEventHandler extends BukkitHandler {
    /**
     * Field types for getter and setter descriptors, indexed by the number in the descriptor part
     * at split[constants[3]]; initDescriptors allocates the array with constants[0] entries and
     * does not fill it.
     */
    private static Class[] fieldTypes;
    /**
     * Decoded strings. Entry constants[0] is the separator lll splits descriptors on, and the
     * other entries are copied into descriptors; a failed decryption leaves null in its slot.
     */
    private static String[] strings;
    private static String[] descriptors;
    /**
     * Small int table used as indices, sizes and selectors everywhere; every other static table
     * depends on it.
     */
    private static int[] constants;

    static {
        // Order matters: initStrings and initDescriptors index through constants, and
        // initDescriptors copies entries of strings, so reordering these calls would dereference a
        // null array.
        initConstants();
        initStrings();
        initDescriptors();
    }

    // Bootstrap for the call sites below; resolved by name through bootstrapHandle().
    private static CallSite lll(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument s is parsed as an index into descriptors. The chosen descriptor is
            // split on the separator string into the owner class name, the member name, a kind
            // marker, and either a method descriptor or a field type index.
            String[] split = descriptors[Integer.parseInt(s)].split(strings[constants[0]]);
            Class<?> classIn = Class.forName(split[constants[0]]);
            String name = split[constants[1]];
            MethodHandle methodHandle = null;
            // Only the marker's length matters. Up to constants[3] characters selects a method:
            // exactly constants[3] gives a virtual lookup and shorter gives a static one. Longer
            // markers select one of four field accessors.
            int length = split[constants[2]].length();
            if (length <= constants[3]) {
                // Classes named in the descriptor are resolved with this class's loader, so they
                // must be visible to it.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[3]],
                        EntityDeathEventHandler.class.getClassLoader());
                if (length == constants[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For field accessors this part is a number that indexes fieldTypes, not a
                // descriptor.
                Class typeLookup = fieldTypes[Integer.parseInt(split[constants[3]])];
                if (length == constants[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // ConstantCallSite fixes the target permanently, which is what lets Linkage cache one
            // site per slot.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Any failure is printed and yields null. Linkage.site then rejects the null because
            // it is not a CallSite, and reports a BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    private static void initDescriptors() {
        // descriptors has constants[6] slots, and each is copied from an already decoded strings
        // entry, so initStrings must have run first.
        descriptors = new String[constants[6]];
        descriptors[constants[2]] = strings[constants[1]];
        descriptors[constants[1]] = strings[constants[3]];
        descriptors[constants[5]] = strings[constants[2]];
        descriptors[constants[7]] = strings[constants[4]];
        descriptors[constants[8]] = strings[constants[5]];
        descriptors[constants[0]] = strings[constants[7]];
        descriptors[constants[4]] = strings[constants[8]];
        descriptors[constants[3]] = strings[constants[6]];
        fieldTypes = new Class[constants[0]];
    }

    private static void initStrings() {
        // strings holds constants[9] entries. Three different decoders fill it, and any decoder
        // that fails stores null.
        strings = new String[constants[9]];
        strings[constants[0]] = desDecrypt("", "");
        strings[constants[1]] = desDecrypt("",
                "");
        strings[constants[3]] = desDecrypt("",
                "");
        strings[constants[2]] = cipherDecrypt("",
                "");
        strings[constants[4]] = cipherDecrypt("",
                "");
        strings[constants[5]] = cipherDecrypt("",
                "");
        strings[constants[7]] = cipherDecrypt("",
                "");
        strings[constants[8]] = cipherDecrypt("",
                "");
        strings[constants[6]] = xorDecrypt("",
                "");
    }

    private static String xorDecrypt(String obj, String key) {
        // The input is Base64 of UTF-8 text. It is decoded back to characters first, so the key is
        // applied per character rather than per byte.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int index = constants[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;
        int position = constants[0];
        // index and position start equal and advance together, and the key wraps by index modulo
        // key length. With a three-character key, the fifth character (position 4) uses
        // keyChars[1].
        while (position < length) {
            char c = chars[position];
            sb.append((char) (c ^ keyChars[index % keyChars.length]));
            index++;
            position++;
        }
        return String.valueOf(sb);
    }

    private static String cipherDecrypt(String obj, String key) {
        try {
            // The key bytes are the message digest of the key text, so the key length is the
            // digest's fixed length whatever the input.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // constants[3] is passed as the cipher mode for a single doFinal over the
            // Base64-decoded bytes.
            cipher.init(constants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Handles each EntityDeathEvent. Arguments are evaluated left to right, so cloudCore,
     * bukkitCoreOf and listenerProviderOf are linked and called before runOnProvider. The lambda
     * body runs only when the provider's target invokes it; it queries the event twice, through
     * slots 6 and 8, before calling dispatchDeath.
     */
    @EventHandler
    public void handleEvent(EntityDeathEvent event) {
        runOnProvider(listenerProviderOf(bukkitCoreOf(cloudCore())),
                run -> dispatchDeath(run, deadEntityOf(event), killerOf(deadLivingEntityOf(event)), event));
    }

    private static void initConstants() {
        constants = new int[10];
        // Changing any entry moves every table slot, size or selector that refers to it.
        constants[0] = (0x95 ^ 0xb6 ^ (0x86 ^ 0xab)) & (94 + 55 - 30 + 24 ^ 102 + 86 - 179 + 120 ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 0xe1 ^ 0xb5 ^ (0xd9 ^ 0x89);
        constants[5] = 58 + 155 - 93 + 39 ^ 25 + 110 - 54 + 73;
        constants[6] = 0x32 ^ 0x3a;
        constants[7] = 0xac ^ 0xaa;
        constants[8] = 35 + 95 - 121 + 173 ^ 1 + 87 - 51 + 140;
        constants[9] = 0xbe ^ 0xa2 ^ (0x40 ^ 0x55);
    }

    private static String desDecrypt(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(constants[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // As in cipherDecrypt, a failure is printed and the stored string becomes null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Generic entry point inherited from BukkitHandler. The cast throws ClassCastException for any
     * event that is not an EntityDeathEvent, and the handleDeath call site does the work.
     */
    @Override
    public void handleEvent(Event event) {
        handleDeath(this, (EntityDeathEvent) event);
    }

    private static void runOnProvider(ListenerProvider provider,
            Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> action) {
        // Slot 0 belongs to this helper. A null cell means no thread has linked it yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Calls the bootstrap with this class's lookup, a name and runOnProviderType().
                // Linkage.site checks that the returned target has exactly that type, which the
                // invokeExact below requires.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runOnProviderType()), null);
            } catch (LinkageError error) {
                // The error is cached instead of thrown here, so every later call rethrows the
                // same error from linked.get() without retrying the link.
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the static argument types (ListenerProvider, Runnabled) and the void
        // result to match the site exactly. Any throwable from the target, checked or not, is
        // rethrown unchanged through Linkage.pass.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(provider, action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle of the bootstrap method itself, which every other helper
        // shares, so it is resolved once.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic looks on this class for the (Lookup, String, MethodType)CallSite
                // shape that bootstrapType() builds.
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(EntityDeathEventHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures become the matching LinkageError through Linkage.failure, so
                // they can be cached like the others.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // A cached failure throws here into the caller's try block, where the caller caches the
        // same error in its own slot.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Must equal the shape of the invokeExact call in runOnProvider. On a mismatch, Linkage.site
     * raises WrongMethodTypeException wrapped as a BootstrapMethodError, which the helper caches.
     */
    private static MethodType runOnProviderType() {
        Class<?>[] parameters = {ListenerProvider.class, Runnabled.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static ListenerProvider listenerProviderOf(BukkitCore core) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerProviderOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The (ListenerProvider) cast is part of the exact call type: it sets the expected
            // return type to match listenerProviderOfType().
            return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType listenerProviderOfType() {
        Class<?>[] parameters = {BukkitCore.class};
        return MethodType.methodType(ListenerProvider.class, parameters);
    }

    private static BukkitCore bukkitCoreOf(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreOfType()), null);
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

    private static MethodType bukkitCoreOfType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(BukkitCore.class, parameters);
    }

    private static CloudBasedCore cloudCore() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            // No arguments: per cloudCoreType(), the target takes nothing and returns a
            // CloudBasedCore.
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType cloudCoreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    private static void dispatchDeath(net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler handler, Entity entity,
            Entity killer, EntityDeathEvent event) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchDeathType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        // The four arguments must keep this order and these static types, matching
        // dispatchDeathType().
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handler, entity, killer, event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Order is the handler first, then the dead entity, the killer and the event, as the lambda in
     * handleEvent passes them.
     */
    private static MethodType dispatchDeathType() {
        Class<?>[] parameters = {net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler.class, Entity.class,
                Entity.class, EntityDeathEvent.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static LivingEntity deadEntityOf(EntityDeathEvent event) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deadEntityOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (LivingEntity) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType deadEntityOfType() {
        Class<?>[] parameters = {EntityDeathEvent.class};
        return MethodType.methodType(LivingEntity.class, parameters);
    }

    private static Player killerOf(LivingEntity entity) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", killerOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(entity);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType killerOfType() {
        Class<?>[] parameters = {LivingEntity.class};
        return MethodType.methodType(Player.class, parameters);
    }

    private static LivingEntity deadLivingEntityOf(EntityDeathEvent event) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                // Reuses deadEntityOfType() because the signature is the same, but links into its
                // own slot 8, independent of slot 6.
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deadEntityOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (LivingEntity) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void handleDeath(EntityDeathEventHandler handler, EntityDeathEvent event) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleDeathType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handler, event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType handleDeathType() {
        Class<?>[] parameters = {EntityDeathEventHandler.class, EntityDeathEvent.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Caches each linked call site (or the linkage error) once per slot.
    private static final class Linkage {
        /**
         * Ten slots: runOnProvider uses 0, the bootstrap handle uses 1, and the other eight
         * helpers use 2 through 9.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
        /**
         * A CallSite or MethodHandle on success, or null when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first writer win a race. Losing threads drop their own
            // result and return the stored one, so all callers see the same site or error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // Rethrown as-is, so callers see the original LinkageError type.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType, because callers pass (lookup, name,
                // type). This check guarantees that the later invokeExact cannot fail on a type
                // mismatch.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as-is rather than wrapped again.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Starts as IncompatibleClassChangeError and is replaced for three specific
            // exceptions. For example, a NoSuchMethodException becomes a NoSuchMethodError with
            // the same message.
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
            // The cause points at the underlying cause when there is one, otherwise at the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The RuntimeException return type lets callers write throw Linkage.pass(t), so the
            // compiler treats the path as ending. The generic cast is unchecked, so checked
            // throwables escape without a throws clause.
            throw (T) thrown;
        }
    }
}
