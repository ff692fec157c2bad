/*
 * Handles a team-spectator leave event, making each call to another method through a method-handle
 * call site that is linked on first use and then cached. The static initializer fills the int
 * table, then the string table, then the linkage spec table. That order matters because each step
 * indexes arrays built by the step before. Each private forwarding method owns one slot in
 * Linkage.cells, links it once through bootstrap (which parses a spec into a method or field
 * handle), and then calls the cached target with invokeExact. The typed handleEvent chains these
 * forwarders to reach a listener provider and register a callback that runs handleLeave with the
 * event's player and spectator object.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.core;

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
import net.galrevik.serverapi.internal.events.bukkit.impl.teamspectator.TeamSpectatorLeaveEvent;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.TeamSpectatorObject;
import net.galrevik.serverapi.utils.common.Runnabled;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;

/**
 * A Bukkit event handler; the generic handleEvent(Event) casts its argument and passes it to the
 * call site linked in slot 8.
 */
public class TeamSpectatorLeaveEventHandler extends BukkitEventHandler {
    /**
     * Sized by constants[0] in initLinkageSpecs; bootstrap reads it only when linking a field
     * handle, using the spec's fourth field as the index.
     */
    private static Class[] classCache;
    /**
     * The decoded string table, filled by initStrings; the entry at constants[0] is the separator
     * bootstrap uses to split a spec.
     */
    private static String[] strings;
    /**
     * Index table that every other initializer reads through, so it must be filled before anything
     * else in the class runs.
     */
    private static int[] constants;
    /**
     * One spec per call-site name; bootstrap parses its name argument as an integer index into
     * this array.
     */
    private static String[] linkageSpecs;

    static {
        // The order is fixed: initStrings indexes through constants, and initLinkageSpecs copies
        // from strings.
        initConstants();
        initStrings();
        initLinkageSpecs();
    }

    private static void initLinkageSpecs() {

        // Each spec is copied from strings at a permuted index, so every decoded entry must
        // already exist when this runs.
        linkageSpecs = new String[constants[6]];


        linkageSpecs[constants[4]] = strings[constants[1]];


        linkageSpecs[constants[2]] = strings[constants[3]];


        linkageSpecs[constants[7]] = strings[constants[2]];


        linkageSpecs[constants[5]] = strings[constants[4]];


        linkageSpecs[constants[8]] = strings[constants[5]];


        linkageSpecs[constants[3]] = strings[constants[7]];


        linkageSpecs[constants[0]] = strings[constants[8]];


        linkageSpecs[constants[1]] = strings[constants[6]];


        // Allocated only after the specs; bootstrap reads it, and it is never filled in here.
        classCache = new Class[constants[0]];

    }

    private static void initConstants() {

        // Ten slots, constants[0] through constants[9], all assigned below.
        constants = new int[10];


        constants[0] = (116 + 85 - 132 + 125 ^ 89 + 31 - 9 + 29) & (0x3f ^ 0x10 ^ (0x20 ^ 0x41) ^ -" ".length());

        // These three are the lengths of strings of one, three and two spaces, giving 1, 3 and 2.
        constants[1] = " ".length();

        constants[2] = "   ".length();

        constants[3] = "  ".length();

        constants[4] = 0xa2 ^ 0xa6;

        constants[5] = 0x73 ^ 0x76;

        constants[6] = 0x10 ^ 0x55 ^ (0x17 ^ 0x5a);

        constants[7] = 45 + 104 - 113 + 137 ^ 157 + 102 - 119 + 31;

        constants[8] = 0x21 ^ 0x26;

        constants[9] = 0x80 ^ 0x89;

    }

    /**
     * Chains the forwarders: cloud core, converted to BukkitCore, then its ListenerProvider, which
     * receives a Runnabled callback that calls handleLeave with the player and spectator object
     * read from the event.
     */
    @EventHandler
    public void handleEvent(TeamSpectatorLeaveEvent event) {
        registerListener(getListenerProvider(toBukkitCore(getCloudCore())), run ->

                handleLeave(run, getPlayer(event), getSpectatorObject(event)));
    }

    /**
     * Hashes the key string's UTF-8 bytes with MessageDigest and uses the digest as the key bytes.
     * It Base64-decodes the input, decrypts it and rebuilds a UTF-8 string. Any exception is
     * printed and null is returned, so a failed entry leaves null in strings.
     */
    private static String decryptDefault(String paramString, String paramString2) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest
                    .getInstance("")
                    .digest(paramString2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // constants[3] is 2, the value Cipher reads as DECRYPT_MODE.
            cipher.init(constants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(paramString.getBytes(
                    StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }

    }

    /**
     * Same steps as decryptDefault, except the digest is cut to constants[6] bytes with
     * Arrays.copyOf to form a DES key; copyOf pads with zeros if the digest is shorter.
     */
    private static String decryptDes(String paramString, String paramString2) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest
                    .getInstance("")
                    .digest(paramString2.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(paramString.getBytes(
                    StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }

    }

    /**
     * The cast throws ClassCastException for any event that is not a TeamSpectatorLeaveEvent.
     */
    @Override
    public void handleEvent(Event event) {
        dispatchLeave(this, (TeamSpectatorLeaveEvent) event);
    }

    // Resolves a call site from the linkage spec indexed by the given name.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The split spec holds the owner class name, the member name, a kind marker read only
            // by its length, and either a method descriptor or a classCache index.
            String[] split = linkageSpecs[Integer.parseInt(s)].split(strings[constants[0]]);
            Class<?> classIn = Class.forName(split[constants[0]]);
            String name = split[constants[1]];
            MethodHandle methodHandle = null;
            int length = split[constants[2]].length();
            // A marker of length 2 (constants[3]) or less means a method: exactly 2 gives
            // findVirtual, shorter gives findStatic. Longer markers mean fields. For example, a
            // marker of length 1 links a static method, and one of length 3 (constants[2]) links
            // an instance getter.
            if (length <= constants[3]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[3]],
                        TeamSpectatorLeaveEventHandler.class.getClassLoader());
                if (length == constants[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // Field handles take their value type from classCache, so the fourth spec field
                // must parse as an int within that array's bounds.
                Class typeLookup = classCache[Integer.parseInt(split[constants[3]])];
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
            // A ConstantCallSite's target never changes, so the cached slot can be reused without
            // relinking.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A null return makes Linkage.site throw ClassCastException, which it wraps in
            // BootstrapMethodError and which the caller then caches for its slot.
            return null;
        }
    }


    private static void initStrings() {
        // Sized by constants[9]. Each entry comes from one of three decoders, and all of them
        // depend on constants being filled already.
        strings = new String[constants[9]];


        strings[constants[0]] = decryptDefault("", "");


        strings[constants[1]] = decodeXor("", "");


        strings[constants[3]] = decryptDes("", "");
        strings[constants[2]] = decryptDes("", "");

        strings[constants[4]] = decryptDefault("", "");
        strings[constants[5]] = decryptDes("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[8]] = decodeXor("", "");
        strings[constants[6]] = decodeXor("", "");


    }

    /**
     * Base64-decodes the first argument to a UTF-8 string, then XORs each char with a key char
     * taken in turn, wrapping by index modulo key length. With a key of length 3, input char 4
     * uses key char 1.
     */
    private static String decodeXor(String paramString1, String paramString2) {
        paramString1 = new String(Base64.getDecoder().decode(paramString1.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] arrayOfChar1 = paramString2.toCharArray();

        // i indexes the key and b indexes the input; both start at constants[0] and advance
        // together.
        int i = constants[0];
        char[] arrayOfChar2 = paramString1.toCharArray();
        int j = arrayOfChar2.length;

        int b = constants[0];
        while (b < j) {
            char c = arrayOfChar2[b];
            stringBuilder.append((char) (c ^ arrayOfChar1[i % arrayOfChar1.length]));

            i++;
            b++;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * The forwarder pattern shared by every method down to dispatchLeave. Read the slot; if it is
     * empty, link it through bootstrap and cache either the call site or the LinkageError; then
     * call the target.
     */
    private static void registerListener(ListenerProvider self, Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> runnable) {
        final Linkage linked = Linkage.cells.get(0);
        Linkage safeCell;
        if (linked == null) {
            try {
                final Object arguments;

                // site calls the bootstrap handle with a lookup, a name and the expected type. It
                // returns the CallSite only if its target type equals registerListenerType.
                arguments = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerListenerType());
                // keep uses compare-and-set, so threads linking at the same time all end up with
                // whichever cell was stored first.
                safeCell = Linkage.keep(0, arguments, null);
            } catch (LinkageError cachedError) {
                // Caching the error means every later call rethrows that same LinkageError from
                // get instead of trying to link again.
                safeCell = Linkage.keep(0, null, cachedError);
            }
        } else {
            safeCell = linked;

        }

        try {
            ((CallSite) safeCell.get()).getTarget().invokeExact(self, runnable);
        } catch (Throwable runtimeException) {
            // pass rethrows the throwable as it is, so checked exceptions from the target
            // propagate without wrapping.
            throw Linkage.pass(runtimeException);
        }

        return;
    }

    /**
     * Slot 1 caches a handle to a static method of this class with the bootstrap signature.
     * Reflective failures are turned into LinkageError by failure and cached like any other
     * linking error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);

        Linkage linkage1;
        if (linkage == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();

                Object object = lookup.findStatic(TeamSpectatorLeaveEventHandler.class, "", bootstrapType());
                linkage1 = Linkage.keep(1, object, null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linkage1 = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkage1 = Linkage.keep(1, null, linkageError);
            }
        } else {
            linkage1 = linkage;
        }

        return (MethodHandle) linkage1.get();
    }

    /**
     * Matches bootstrap's (Lookup, String, MethodType)CallSite signature, which findStatic needs
     * to resolve it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] classArray = new Class<?>[3];
        classArray[0] = MethodHandles.Lookup.class;
        classArray[1] = String.class;
        classArray[2] = MethodType.class;

        MethodType methodType = MethodType.methodType(CallSite.class, classArray);
        return methodType;
    }

    /**
     * site compares the linked target's type with this type, so it must agree with the spec that
     * bootstrap resolves.
     */
    private static MethodType registerListenerType() {
        Class<?>[] classArray = new Class<?>[2];
        classArray[0] = ListenerProvider.class;
        classArray[1] = Runnabled.class;

        MethodType methodType = MethodType.methodType(void.class, classArray);
        return methodType;
    }

    /**
     * Slot 2, the same pattern as registerListener; the result is cast to ListenerProvider to
     * match the exact call type.
     */
    private static ListenerProvider getListenerProvider(BukkitCore self) {
        final Linkage linked = Linkage.cells.get(2);
        Linkage safeCell;
        if (linked == null) {
            try {
                final Object arguments;

                arguments = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getListenerProviderType());
                safeCell = Linkage.keep(2, arguments, null);
            } catch (LinkageError cachedError) {
                safeCell = Linkage.keep(2, null, cachedError);
            }
        } else {
            safeCell = linked;

        }

        try {
            return (ListenerProvider) ((CallSite) safeCell.get()).getTarget().invokeExact(self);
        } catch (Throwable runtimeException) {
            throw Linkage.pass(runtimeException);
        }


    }

    private static MethodType getListenerProviderType() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = BukkitCore.class;

        MethodType methodType = MethodType.methodType(ListenerProvider.class, classArray);
        return methodType;
    }

    /**
     * Slot 3 converts a CloudBasedCore to a BukkitCore through its linked target.
     */
    private static BukkitCore toBukkitCore(CloudBasedCore self) {
        final Linkage linked = Linkage.cells.get(3);
        Linkage safeCell;
        if (linked == null) {
            try {
                final Object arguments;

                arguments = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toBukkitCoreType());
                safeCell = Linkage.keep(3, arguments, null);
            } catch (LinkageError cachedError) {
                safeCell = Linkage.keep(3, null, cachedError);
            }
        } else {
            safeCell = linked;

        }

        try {
            return (BukkitCore) ((CallSite) safeCell.get()).getTarget().invokeExact(self);
        } catch (Throwable runtimeException) {
            throw Linkage.pass(runtimeException);
        }


    }

    private static MethodType toBukkitCoreType() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = CloudBasedCore.class;

        MethodType methodType = MethodType.methodType(BukkitCore.class, classArray);
        return methodType;
    }

    /**
     * Slot 4 takes no arguments, so its exact call type is ()CloudBasedCore.
     */
    private static CloudBasedCore getCloudCore() {
        final Linkage linked = Linkage.cells.get(4);
        Linkage safeCell;
        if (linked == null) {
            try {
                final Object arguments;

                arguments = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCloudCoreType());
                safeCell = Linkage.keep(4, arguments, null);
            } catch (LinkageError cachedError) {
                safeCell = Linkage.keep(4, null, cachedError);
            }
        } else {
            safeCell = linked;

        }

        try {
            return (CloudBasedCore) ((CallSite) safeCell.get()).getTarget().invokeExact();
        } catch (Throwable runtimeException) {
            throw Linkage.pass(runtimeException);
        }


    }

    private static MethodType getCloudCoreType() {
        Class<?>[] classArray = new Class<?>[0];

        MethodType methodType = MethodType.methodType(CloudBasedCore.class, classArray);
        return methodType;
    }

    /**
     * Slot 5 runs inside the Runnabled callback built in handleEvent, so it is first linked only
     * when the provider calls that callback.
     */
    private static void handleLeave(BukkitHandler self, BukkitAPIPlayer player, TeamSpectatorObject object) {
        final Linkage linked = Linkage.cells.get(5);
        Linkage safeCell;
        if (linked == null) {
            try {
                final Object arguments;

                arguments = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleLeaveType());
                safeCell = Linkage.keep(5, arguments, null);
            } catch (LinkageError cachedError) {
                safeCell = Linkage.keep(5, null, cachedError);
            }
        } else {
            safeCell = linked;

        }

        try {
            ((CallSite) safeCell.get()).getTarget().invokeExact(self, player, object);
        } catch (Throwable runtimeException) {
            throw Linkage.pass(runtimeException);
        }

        return;
    }

    private static MethodType handleLeaveType() {
        Class<?>[] classArray = new Class<?>[3];
        classArray[0] = BukkitHandler.class;
        classArray[1] = BukkitAPIPlayer.class;
        classArray[2] = TeamSpectatorObject.class;

        MethodType methodType = MethodType.methodType(void.class, classArray);
        return methodType;
    }

    /**
     * Slot 6 reads a BukkitAPIPlayer from the event.
     */
    private static BukkitAPIPlayer getPlayer(TeamSpectatorLeaveEvent paramPlayerDynamicHiddenEvent) {
        final Linkage linked = Linkage.cells.get(6);
        Linkage safeCell;
        if (linked == null) {
            try {
                final Object arguments;

                arguments = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType());
                safeCell = Linkage.keep(6, arguments, null);
            } catch (LinkageError cachedError) {
                safeCell = Linkage.keep(6, null, cachedError);
            }
        } else {
            safeCell = linked;

        }

        try {
            return (BukkitAPIPlayer) ((CallSite) safeCell.get()).getTarget().invokeExact(paramPlayerDynamicHiddenEvent);
        } catch (Throwable runtimeException) {
            throw Linkage.pass(runtimeException);
        }


    }

    private static MethodType getPlayerType() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = TeamSpectatorLeaveEvent.class;

        MethodType methodType = MethodType.methodType(BukkitAPIPlayer.class, classArray);
        return methodType;
    }

    /**
     * Slot 7 reads the TeamSpectatorObject from the event.
     */
    private static TeamSpectatorObject getSpectatorObject(TeamSpectatorLeaveEvent paramPlayerDynamicHiddenEvent) {
        final Linkage linked = Linkage.cells.get(7);
        Linkage safeCell;
        if (linked == null) {
            try {
                final Object arguments;

                arguments = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getSpectatorObjectType());
                safeCell = Linkage.keep(7, arguments, null);
            } catch (LinkageError cachedError) {
                safeCell = Linkage.keep(7, null, cachedError);
            }
        } else {
            safeCell = linked;

        }

        try {
            return (TeamSpectatorObject) ((CallSite) safeCell.get()).getTarget().invokeExact(paramPlayerDynamicHiddenEvent);
        } catch (Throwable runtimeException) {
            throw Linkage.pass(runtimeException);
        }


    }

    private static MethodType getSpectatorObjectType() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = TeamSpectatorLeaveEvent.class;

        MethodType methodType = MethodType.methodType(TeamSpectatorObject.class, classArray);
        return methodType;
    }

    /**
     * Slot 8 is the only forwarder that receives the handler itself along with the event.
     */
    private static void dispatchLeave(TeamSpectatorLeaveEventHandler self, TeamSpectatorLeaveEvent playerDynamicHiddenEvent) {
        Linkage linked = Linkage.cells.get(8);
        Linkage safeCell;
        if (linked == null) {
            try {
                final Object arguments = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchLeaveType());
                safeCell = Linkage.keep(8, arguments, null);
            } catch (LinkageError cachedError) {
                safeCell = Linkage.keep(8, null, cachedError);
            }
        } else {
            safeCell = linked;
        }

        try {
            ((CallSite) safeCell.get()).getTarget().invokeExact(self, playerDynamicHiddenEvent);
        } catch (Throwable runtimeException) {
            throw Linkage.pass(runtimeException);
        }

        return;
    }

    private static MethodType dispatchLeaveType() {
        Class<?>[] classArray = new Class<?>[2];
        classArray[0] = TeamSpectatorLeaveEventHandler.class;
        classArray[1] = TeamSpectatorLeaveEvent.class;

        MethodType methodType = MethodType.methodType(void.class, classArray);
        return methodType;
    }

    // Caches each linked call site (or the error from linking it) per slot.
    private static final class Linkage {
        final Object value;
        final LinkageError error;

        /**
         * Nine slots: 0 and 2 through 8 belong to the forwarders, and 1 to the bootstrap handle. A
         * null slot means it has not been linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);

        Linkage(Object paramObject, LinkageError paramLinkageError) {
            this.value = paramObject;
            this.error = paramLinkageError;
        }

        /**
         * The compare-and-set succeeds only on an empty slot, and the slot is then read again, so
         * the returned cell may be one another thread stored first.
         */
        static Linkage keep(int paramInt, Object paramObject, LinkageError paramLinkageError) {
            Linkage.cells.compareAndSet(paramInt, null, new Linkage(paramObject, paramLinkageError));
            return Linkage.cells.get(paramInt);
        }

        /**
         * Holding either a value or an error, it throws the stored error on every call instead of
         * returning a value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * paramArgs[2] is the expected MethodType, so a bootstrap result of the wrong class or
         * target type fails before the slot is filled.
         */
        static Object site(MethodHandle paramMethodHandle, Object... paramArgs) {
            try {
                Object object = paramMethodHandle.invokeWithArguments(paramArgs);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!(((CallSite) object).getTarget().type().equals(paramArgs[2]))) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error error) {
                // Errors pass through unchanged; any other throwable is wrapped in
                // BootstrapMethodError, which is itself a LinkageError that the forwarders cache.
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle paramMethodHandle, Object... paramArgs) {
            try {
                if (paramMethodHandle.type().parameterCount() < 2 || paramMethodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity(
                                (Class<?>) paramArgs[2])
                        .invoke(paramMethodHandle
                                .invokeWithArguments(paramArgs));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subtype: IllegalAccessError,
         * NoSuchMethodError, NoSuchFieldError, or otherwise IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException paramReflectiveOperationException) {
            // A cause that is already a LinkageError is returned as it is, without a new wrapper.
            if (paramReflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) paramReflectiveOperationException.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(paramReflectiveOperationException.getMessage());
            if (paramReflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(paramReflectiveOperationException.getMessage());
            }
            if (paramReflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(paramReflectiveOperationException.getMessage());
            }
            if (paramReflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(paramReflectiveOperationException.getMessage());
            }
            // The cause is set to the original exception's cause if there is one, otherwise to the
            // exception itself, so the reflective detail stays in the chain.
            incompatibleClassChangeError.initCause((paramReflectiveOperationException.getCause() == null) ? paramReflectiveOperationException :
                    paramReflectiveOperationException.getCause());
            return (LinkageError) incompatibleClassChangeError;
        }


        /**
         * The unchecked cast to T lets any throwable leave a method without a throws clause; the
         * RuntimeException return type lets callers write throw pass(...), though it never
         * returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable paramThrowable) throws T {
            throw (T) paramThrowable;
        }
    }

}
