/*
 * Dispatches a team-spectator join event to whatever listener provider the core exposes, with
 * every outside call routed through lazily linked method handles instead of direct calls. Each
 * call site is cached in its own cell of Linkage.cells. The static initializer must first build
 * the index table, then the string table, then the link table, because each step reads the one
 * before it. The bootstrap method later turns one link-table entry into a method handle or field
 * accessor. The entry is found from the index string it receives.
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
import net.galrevik.serverapi.internal.events.bukkit.impl.teamspectator.TeamSpectatorJoinEvent;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.TeamSpectatorObject;
import net.galrevik.serverapi.utils.common.Runnabled;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;

/**
 * Handles TeamSpectatorJoinEvent for the Bukkit event system and forwards the player and spectator
 * object to handlers registered through the core's listener provider.
 */
public class TeamSpectatorJoinEventHandler extends BukkitEventHandler {

    /**
     * Nine strings decoded at class load. Slot 0 is the separator that bootstrap splits link
     * entries on, and slots 1 to 8 feed linkNames.
     */
    private static String[] strings;
    /**
     * Index table from initInts. Almost every array index and array size in this class is read
     * through it, so it must be filled before anything else in the static initializer runs.
     */
    private static int[] ints;

    /**
     * Eight link entries that bootstrap picks by parsing its index argument.
     */
    private static String[] linkNames;
    /**
     * Field types that bootstrap looks up by the number stored in a field entry.
     */
    private static Class<?>[] linkTypes;

    @Override
    public void handleEvent(Event event) {
        // The cast throws ClassCastException for any event that is not a TeamSpectatorJoinEvent.
        callHandleEvent(this, (TeamSpectatorJoinEvent) event);
    }

    @EventHandler
    public void handleEvent(TeamSpectatorJoinEvent event){

        // The core is fetched again on every event rather than held in a field, so each dispatch
        // goes through callGetCore and callGetBukkitCore first.
        BukkitCore core = callGetBukkitCore(callGetCore());

        ListenerProvider provider = callGetListenerProvider(core);

        // The lambda receives a BukkitHandler from the provider and calls its handle method with
        // this event's player and spectator object. Both getters run inside the lambda, so they
        // run only when the provider invokes the callback.
        callRegister(provider, run -> {
            callHandle(run, callGetPlayer(event), callGetSpectatorObject(event));
        });

    }

    static{

        {
            // initStrings reads ints for its array size and slots, so it must come after initInts.
            initInts();
            initStrings();
        }
        // ints[6] is 8. Tracing the indices, linkNames slots 0 to 7 receive strings 3, 6, 8, 4, 5,
        // 2, 1 and 7. Strings slot 0 is left out of this table because bootstrap uses it as the
        // separator.
        linkNames = new String[ints[6]];
        linkNames[ints[7]] = strings[ints[1]];
        linkNames[ints[5]] = strings[ints[3]];
        linkNames[ints[0]] = strings[ints[2]];
        linkNames[ints[2]] = strings[ints[4]];
        linkNames[ints[4]] = strings[ints[5]];
        linkNames[ints[1]] = strings[ints[7]];
        linkNames[ints[8]] = strings[ints[8]];
        linkNames[ints[3]] = strings[ints[6]];
        // ints[0] is 0, so linkTypes is created empty.
        linkTypes = new Class[ints[0]];
    }

    /**
     * The table is a near-identity mapping over 0 to 9. Slots 2 and 3 hold 3 and 2, and slots 6, 7
     * and 8 hold 8, 6 and 7. Reading through it therefore swaps some indices, for example ints[3]
     * yields 2.
     */
    private static void initInts() {
        ints = new int[10];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 3;
        ints[3] = 2;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 8;
        ints[7] = 6;
        ints[8] = 7;
        ints[9] = 9;
    }

    /**
     * ints[9] sizes the array at 9. Tracing the indices, each slot 0 to 8 is written exactly once.
     * Slots 0, 1 and 3 use decryptDigest, slots 2 and 5 use decryptDes, and slots 4, 6, 7 and 8
     * use decryptXor.
     */
    private static void initStrings() {
        strings = new String[ints[9]];
        strings[ints[0]] = decryptDigest("", "");
        strings[ints[1]] = decryptDigest("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[2]] = decryptDigest("", "");
        strings[ints[4]] = decryptXor("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[7]] = decryptXor("", "");
        strings[ints[8]] = decryptXor("", "");
        strings[ints[6]] = decryptXor("", "");
    }

    /**
     * Base64-decodes the input, decrypts it with DES and reads the result as UTF-8. Any exception
     * is printed and the method returns null, so a failed entry shows up later as a null string
     * rather than an error at class load.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            // The key is the digest of the key text cut to ints[6] = 8 bytes, the key length DES
            // takes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[3] is 2, which is the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves a call site from the link table. Each entry holds owner class, member name,
     * a kind marker (its length selects virtual/static method or field getter/setter) and a descriptor.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The entry is split into owner class name, member name, a descriptor or field-type
            // index, and a marker, in that order by position.
            String[] split = linkNames[Integer.parseInt(index)].split(strings[ints[0]]);
            Class<?> owner = Class.forName(split[ints[0]]);
            String name = split[ints[1]];
            MethodHandle methodHandle = null;
            // Only the marker's length matters, not its content. Lengths 0 and 1 select a static
            // method, 2 a virtual method, 3 an instance getter, 4 a static getter, 5 an instance
            // setter, and anything longer a static setter.
            int kind = split[ints[2]].length();
            // ints[3] is 2. For example, a marker of length 2 parses split[2] as a method
            // descriptor and resolves it with findVirtual.
            if (kind <= ints[3]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(split[ints[3]],
                        TeamSpectatorJoinEventHandler.class.getClassLoader());
                if (kind == ints[3]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For fields, split[2] is read as a decimal index into linkTypes instead of a
                // descriptor.
                Class fieldType = linkTypes[Integer.parseInt(split[ints[3]])];
                if (kind == ints[2]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == ints[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite is used, so the resolved target can never be replaced. Any
            // failure is printed and null is returned instead of a call site.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Cell 1 caches the bootstrap method handle itself rather than a call site. Every call helper
     * fetches it through here.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // The lookup asks for a static method of this class with bootstrap's signature
                // (Lookup, String, MethodType) returning CallSite.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(TeamSpectatorJoinEventHandler.class, "", callType0()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures are turned into the matching LinkageError and cached,
                // so every later call rethrows the same error.
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        // get rethrows a cached error, so callers see the original LinkageError on every attempt.
        return (MethodHandle) linkage.get();
    }

    private static MethodType callType0() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * Base64-decodes the input, then XORs each character with the key character at position n
     * modulo the key length, cycling through the key. For example, with a key of length 3 the
     * fifth character (n = 4) uses keyChars[1].
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int n = ints[0];
        for (char c : encoded.toCharArray()) {
            stringBuilder.append((char) (c ^ keyChars[n % keyChars.length]));
            ++n;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Works like decryptDes, except the whole digest becomes the key and both the key algorithm
     * and the cipher transformation come from the arguments given here.
     */
    private static String decryptDigest(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Cell 0. The call type must match (handler, event) returning void exactly, because
     * invokeExact accepts no conversions.
     */
    private static void callHandleEvent(TeamSpectatorJoinEventHandler handler, TeamSpectatorJoinEvent event) {
        Object value;
        // Each helper tries to link only while its cell is empty. After a link succeeds or fails,
        // the cached result is reused.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // link checks that the call site's target type equals the passed MethodType. A
                // mismatch fails here with WrongMethodTypeException instead of at the invokeExact
                // call.
                linkage = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", callType1()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        try {
            value = linkage.get();
            ((CallSite) value).getTarget().invokeExact(handler, event);
        } catch (Throwable th) {
            // pass rethrows any throwable unchanged, including checked ones, and the throw keyword
            // only satisfies the compiler.
            throw Linkage.pass(th);
        }
    }

    private static MethodType callType1() {
        return MethodType.methodType(Void.TYPE, TeamSpectatorJoinEventHandler.class, TeamSpectatorJoinEvent.class);
    }

    /**
     * Cell 2 follows the same lazy-link pattern as callHandleEvent, with a (ListenerProvider,
     * Runnabled) target returning void.
     */
    private static void callRegister(ListenerProvider object, Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> runnabled) {
        Object value;
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", callType2()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        try {
            value = linkage.get();
            (((CallSite) value).getTarget()).invokeExact(object, runnabled);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType callType2() {
        return MethodType.methodType(Void.TYPE, ListenerProvider.class, Runnabled.class);
    }

    /**
     * Cell 3. The target's return type must be exactly ListenerProvider, or linking fails with
     * WrongMethodTypeException.
     */
    private static ListenerProvider callGetListenerProvider(BukkitCore bukkitCore) {
        Object value;
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", callType3()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        try {
            value = linkage.get();
            return (ListenerProvider) ((CallSite) value).getTarget().invokeExact(bukkitCore);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType callType3() {
        return MethodType.methodType(ListenerProvider.class, BukkitCore.class);
    }

    /**
     * Cell 4 maps a CloudBasedCore to its BukkitCore.
     */
    private static BukkitCore callGetBukkitCore(CloudBasedCore core) {
        Object value;
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", callType4()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        try {
            value = linkage.get();
            return (BukkitCore) ((CallSite) value).getTarget().invokeExact(core);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType callType4() {
        return MethodType.methodType(BukkitCore.class, CloudBasedCore.class);
    }

    /**
     * Cell 5. The target takes no arguments.
     */
    private static CloudBasedCore callGetCore() {
        Object value;
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", callType5()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        try {
            value = linkage.get();
            return (CloudBasedCore) ((CallSite) value).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType callType5() {
        // An empty parameter array gives a type with only the CloudBasedCore return type.
        return MethodType.methodType(CloudBasedCore.class, new Class[0]);
    }

    /**
     * Cell 6 forwards the handler, player and spectator object, matching the call made inside the
     * registered lambda.
     */
    private static void callHandle(BukkitHandler bukkitHandler, BukkitAPIPlayer bukkitAPIPlayer, TeamSpectatorObject teamSpectatorObject) {
        Object value;
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", callType6()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        try {
            value = linkage.get();
            (((CallSite) value).getTarget()).invokeExact(bukkitHandler, bukkitAPIPlayer, teamSpectatorObject);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType callType6() {
        return MethodType.methodType(Void.TYPE, BukkitHandler.class, BukkitAPIPlayer.class, TeamSpectatorObject.class);
    }

    /**
     * Cell 7 reads the player from the event.
     */
    private static BukkitAPIPlayer callGetPlayer(TeamSpectatorJoinEvent teamSpectatorJoinEvent) {
        Object value;
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", callType7()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }
        try {
            value = linkage.get();
            return (BukkitAPIPlayer) ((CallSite) value).getTarget().invokeExact(teamSpectatorJoinEvent);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType callType7() {
        return MethodType.methodType(BukkitAPIPlayer.class, TeamSpectatorJoinEvent.class);
    }

    /**
     * Cell 8 reads the spectator object from the event.
     */
    private static TeamSpectatorObject callGetSpectatorObject(TeamSpectatorJoinEvent teamSpectatorJoinEvent) {
        Object value;
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", callType8()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(8, null, e);
            }
        }
        try {
            value = linkage.get();
            return (TeamSpectatorObject) ((CallSite) value).getTarget().invokeExact(teamSpectatorJoinEvent);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType callType8() {
        return MethodType.methodType(TeamSpectatorObject.class, TeamSpectatorJoinEvent.class);
    }

    /**
     * Caches each lazily linked call site (or the linkage error it raised) in its own cell.
     */
    private static final class Linkage {

        /**
         * The linked result, which is a CallSite in cells 0 and 2 to 8 and the bootstrap
         * MethodHandle in cell 1. It is null when linking failed.
         */
        final Object value;
        final LinkageError error;

        /**
         * Nine cells, indexed 0 to 8, one for each call helper or the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(9);

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error =  error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null means the first result stored in a cell wins. A thread that
            // loses the race gets the winner's entry back from get, even if that entry is an
            // error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the cached LinkageError when one exists, otherwise returns the linked value.
         */
        Object get() {
            if (this.error != null) {
                throw error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type). args[2] must be the expected
         * MethodType for the type check below. Errors pass through unchanged, and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object link(MethodHandle handle, Object ... args) {
            try {
                Object result = handle.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is a Lookup, then runs it
         * with args.
         */
        static Object linkConstant(MethodHandle handle, Object ... args) {
            try {
                if (handle.type().parameterCount()<2 ||
                    handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity on the class in args[2] makes invoke cast the result to that class, so
                // a result of the wrong type throws.
                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Returns the cause directly if it is already a LinkageError. Otherwise it maps each
         * reflective exception to its error counterpart, for example NoSuchMethodException to
         * NoSuchMethodError, and falls back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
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
            // The error's cause is the original exception's own cause when one exists, otherwise
            // the exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * The unchecked cast lets a checked throwable leave a method that declares none. The
         * RuntimeException return type is never produced and only lets callers write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
