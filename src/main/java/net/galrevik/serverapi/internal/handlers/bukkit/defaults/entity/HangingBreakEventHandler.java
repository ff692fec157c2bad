/*
 * Routes hanging-entity break events to a listener provider and reaches every collaborator through
 * lazily linked method handles instead of direct calls. Each call helper reads its slot in
 * Linkage.cells. On first use it asks the bootstrap method for a CallSite of a fixed MethodType,
 * caches either that site or the LinkageError, then invokes the site's target exactly. The static
 * initializer must run initIntConstants before initEncryptedStrings and before filling
 * stringTable, because the string helpers and every index read intTable. bootstrap splits a
 * stringTable entry into class, member name, kind marker and descriptor and turns them into a
 * method, getter or setter handle.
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
import org.bukkit.entity.Hanging;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.hanging.HangingBreakEvent;

/**
 * Both handleEvent overloads hand off to linked call sites rather than calling the core API
 * themselves.
 */
public class HangingBreakEventHandler extends BukkitHandler {


    /**
     * The cast means any other Event type fails with ClassCastException before slot 0 is linked or
     * invoked.
     */
    @Override
    public void handleEvent(Event event) {
        callHandleBreak(this, (HangingBreakEvent) event);
    }

    /**
     * Arguments are evaluated inside-out, so slot 5 links first, then slot 4, then slot 3. The
     * lambda given to slot 2 captures the event and runs slot 7 and then slot 6 whenever the
     * provider invokes it.
     */
    @EventHandler
    public void handleEvent(HangingBreakEvent e) {
        callRegisterListener(callGetListenerProvider(callToBukkitCore(callGetCloudCore())),
                run -> callHandleEntity(run, callGetHanging(e), e));
    }
    /**
     * Entries are read by bootstrap. Its length comes from intTable[6], and the static block fills
     * it by moving encryptedStrings entries to other positions.
     */
    private static final String[] stringTable;

    /**
     * Entry intTable[0] is also the regular expression that bootstrap splits each descriptor on.
     */
    private static String[] encryptedStrings;

    /**
     * Each of the eight entries comes from one of the two decoders. A decryptDes failure leaves
     * null in its slot.
     */
    private static void initEncryptedStrings() {
        encryptedStrings = new String[] {
                decryptDes("", ""),
                decryptDes("",
                        ""),
                decryptXor("",
                        ""),
                decryptDes("",
                        ""),
                decryptDes("",
                        ""),
                decryptDes("",
                        ""),
                decryptXor("",
                        ""),
                decryptXor("",
                        "")
        };
    }

    /**
     * Small integers used as array indices, table sizes, cipher mode and key length. Everything
     * else in the class reads it, so it must be filled first.
     */
    private static int[] intTable;

    static {
        // The decoders index intTable, so it must exist before initEncryptedStrings runs.
        initIntConstants();
        initEncryptedStrings();
        // Every target and source index comes from intTable, so changing a constant there reorders
        // which decoded string each position receives.
        stringTable = new String[intTable[6]];
        stringTable[intTable[0]] = encryptedStrings[intTable[1]];
        stringTable[intTable[2]] = encryptedStrings[intTable[3]];
        stringTable[intTable[3]] = encryptedStrings[intTable[2]];
        stringTable[intTable[1]] = encryptedStrings[intTable[4]];
        stringTable[intTable[4]] = encryptedStrings[intTable[5]];
        stringTable[intTable[5]] = encryptedStrings[intTable[7]];
        stringTable[intTable[7]] = encryptedStrings[intTable[6]];
    }

    /**
     * Base64-decodes the first argument into UTF-8 text, then XORs each char with the key chars in
     * turn. num and num2 advance together, so with key "ab" the characters at positions 0, 1 and 2
     * use 'a', 'b' and 'a'.
     */
    private static String decryptXor(String string, String string2) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        final char[] character = string2.toCharArray();
        int num = intTable[0];
        final char[] charArray = string.toCharArray();
        final int n = charArray.length;
        int num2 = intTable[0];
        while (num2 < n) {
            final char character2 = charArray[num2];
            builder.append((char) (character2 ^ character[num % character.length]));
            ++num;
            ++num2;
        }
        return String.valueOf(builder);
    }

    /**
     * Hashes the key text with MessageDigest and uses Arrays.copyOf to cut or zero-pad the digest
     * to intTable[8] bytes. That result is the DES key applied to the Base64-decoded input. Any
     * exception is printed and yields null.
     */
    private static String decryptDes(String string, String string2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(string2.getBytes(StandardCharsets.UTF_8)), intTable[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // The cipher mode is whatever int intTable[3] holds.
            instance.init(intTable[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Entries are computed from literal arithmetic or string lengths. Entries 1, 3 and 2 are the
     * lengths of one, two and three spaces.
     */
    private static void initIntConstants() {
        intTable = new int[9];
        intTable[0] = (0xD5 ^ 0xC1) & ~(0x3B ^ 0x2F);
        intTable[1] = " ".length();
        intTable[2] = "   ".length();
        intTable[3] = "  ".length();
        intTable[4] = 0x29 ^ 0x6B ^ (0x15 ^ 0x53);
        intTable[5] = 0x37 ^ 0x32 ^ (0x25 ^ 0x67) & ~(0xE0 ^ 0xA2);
        intTable[6] = 0x1C ^ 0x1B;
        intTable[7] = 0x60 ^ 0x66;
        intTable[8] = 0x97 ^ 0x9F;
    }

    /**
     * Static initializers run in textual order, so the static block above has already filled
     * intTable when this size is read.
     */
    private static final Class[] classTable = new Class[intTable[0]];

    // Resolves an encoded member reference (class, name, kind, descriptor) into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        // The call-site name must parse as an integer index into stringTable. The selected entry
        // splits into class name, member name, a kind marker and a descriptor or a classTable
        // index.
        try {
            String[] infoArray = stringTable[Integer.parseInt(name)].split(encryptedStrings[intTable[0]]);
            Class<?> clazz = Class.forName(infoArray[intTable[0]]);
            String targetName = infoArray[intTable[1]];
            MethodHandle mh = null;
            // Only the marker's length matters. Lengths up to intTable[3] mean a method lookup,
            // virtual when equal and static when shorter. Longer markers mean field access.
            int invokeType = infoArray[intTable[2]].length();
            if (invokeType <= intTable[3]) {
                MethodType mt = MethodType.fromMethodDescriptorString(infoArray[intTable[3]], HangingBreakEventHandler.class.getClassLoader());
                if (invokeType == intTable[3]) {
                    mh = lookup.findVirtual(clazz, targetName, mt);
                } else {
                    mh = lookup.findStatic(clazz, targetName, mt);
                }
            } else {
                // For fields the fourth part is a decimal index into classTable giving the field
                // type. The marker length then picks an instance getter, a static getter or an
                // instance setter, and any other length means a static setter.
                Class<?> cs = classTable[Integer.parseInt(infoArray[intTable[3]])];
                if (invokeType == intTable[2]) {
                    mh = lookup.findGetter(clazz, targetName, cs);
                } else if (invokeType == intTable[4]) {
                    mh = lookup.findStaticGetter(clazz, targetName, cs);
                } else if (invokeType == intTable[5]) {
                    mh = lookup.findSetter(clazz, targetName, cs);
                } else {
                    mh = lookup.findStaticSetter(clazz, targetName, cs);
                }
            }
            // ConstantCallSite fixes its target permanently, so each slot resolves to one member
            // for the life of the class. Exceptions are printed and null is returned in place of a
            // site.
            return new ConstantCallSite(mh);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }




// Lazily linked call site cells, one per slot.
private static final class Linkage {
    /**
     * Eight slots: slot 1 holds the bootstrap handle and each of the others belongs to one call
     * helper. A slot stays null until first linked.
     */
    static final AtomicReferenceArray<Linkage> cells =
        new AtomicReferenceArray<Linkage>(8);
    /**
     * Helpers store either a linked result with a null error or a null value with the failure.
     */
    final Object value;
    final LinkageError error;
    Linkage(Object value, LinkageError error) {
        this.value = value; this.error = error;
    }
    /**
     * The first writer wins, because compareAndSet only installs into an empty slot. The returned
     * cell is the one actually stored, so racing threads share one outcome, a failure included.
     */
    static Linkage keep(int slot, Object value, LinkageError error) {
        cells.compareAndSet(slot, null, new Linkage(value, error));
        return cells.get(slot);
    }
    /**
     * A failed slot rethrows the same cached error object on every later access.
     */
    Object get() {
        if (error != null) {
            throw error;
        }
        return value;
    }
    // Bootstraps
    static Object site(MethodHandle bootstrap, Object... args) {
        // Errors pass through unchanged. Any other throwable, including a null or non-CallSite
        // result and a target type unequal to args[2], becomes a BootstrapMethodError, which the
        // helpers cache as a LinkageError.
        try {
            Object result = bootstrap.invokeWithArguments(args);
            if (!(result instanceof CallSite)) {
                throw new ClassCastException();
            }
            if (!((CallSite)result).getTarget().type().equals(args[2])) {
                throw new WrongMethodTypeException();
            }
            return result;
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new BootstrapMethodError(t);
        }
    }
    static Object constant(MethodHandle bootstrap, Object... args) {
        try {
            if (bootstrap.type().parameterCount() < 2 ||
                bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) args[2])
                .invoke(bootstrap.invokeWithArguments(args));
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new BootstrapMethodError(t);
        }
    }
    /**
     * A LinkageError cause is returned as is. Otherwise IllegalAccess, NoSuchMethod and
     * NoSuchField exceptions map to their Error counterparts, and anything else becomes
     * IncompatibleClassChangeError.
     */
    static LinkageError failure(ReflectiveOperationException cause) {
        if (cause.getCause() instanceof LinkageError) {
            return (LinkageError) cause.getCause();
        }
        LinkageError error =
            new IncompatibleClassChangeError(cause.getMessage());
        if (cause instanceof IllegalAccessException) {
            error = new IllegalAccessError(cause.getMessage());
        }
        if (cause instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(cause.getMessage());
        }
        if (cause instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(cause.getMessage());
        }
        // The cause is the exception's own cause when one exists, else the exception itself.
        error.initCause(cause.getCause() == null ? cause : cause.getCause());
        return error;
    }
    // Rethrows any throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    static <T extends Throwable>
    RuntimeException pass(Throwable error) throws T {
        // The unchecked cast lets checked throwables escape helpers that declare none. The
        // RuntimeException return type only lets callers write throw pass(error).
        throw (T)error;
    }
}

/**
 * Slot 0 links once with type1. A LinkageError from linking is cached, so every later call
 * rethrows it instead of retrying.
 */
private static void callHandleBreak(HangingBreakEventHandler args0, HangingBreakEvent args1) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
        try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type1()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
        }
    }
    // invokeExact requires the static argument and return types to equal type1 exactly, or it
    // throws WrongMethodTypeException.
    try {
        ((CallSite)linked.get()).getTarget().invokeExact(args0, args1);
    } catch (Throwable error) {
        throw Linkage.pass(error);
    }
}

/**
 * Slot 1 caches the static bootstrap handle. Reflective lookup failures go through failure, so the
 * cached error is a LinkageError like the ones the other slots store.
 */
private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
        try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(HangingBreakEventHandler.class, "", bootstrapType()), null);
        } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
        } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
        }
    }
    return (MethodHandle)linked.get();
}

/**
 * This must match the bootstrap method's parameters exactly, or findStatic fails.
 */
private static MethodType bootstrapType() {
    final Class<?>[] types = {
        MethodHandles.Lookup.class,
        String.class,
        MethodType.class
    };
    return MethodType.methodType(CallSite.class, types);
}

/**
 * site compares this type with the linked target's type, so it must mirror the member's signature
 * with its receiver as the first parameter.
 */
private static MethodType type1() {
    final Class<?>[] types = {
        HangingBreakEventHandler.class,
        HangingBreakEvent.class
    };
    return MethodType.methodType(void.class, types);
}

/**
 * Slot 2 follows the same lazy pattern. type2 uses the raw Runnabled class, so the generic
 * argument plays no part in the type match.
 */
private static void callRegisterListener(ListenerProvider args0, Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> args1) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
        try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type2()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
        }
    }
    try {
        ((CallSite)linked.get()).getTarget().invokeExact(args0, args1);
    } catch (Throwable error) {
        throw Linkage.pass(error);
    }
}

private static MethodType type2() {
    final Class<?>[] types = {
        ListenerProvider.class,
        Runnabled.class
    };
    return MethodType.methodType(void.class, types);
}

private static ListenerProvider callGetListenerProvider(BukkitCore args0) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
        try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type3()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
        }
    }
    try {
        // The cast is needed because invokeExact takes its return type from the call expression.
        // Without the cast it would be Object and would not match type3.
        return (ListenerProvider) ((CallSite)linked.get()).getTarget().invokeExact(args0);
    } catch (Throwable error) {
        throw Linkage.pass(error);
    }
}

private static MethodType type3() {
    final Class<?>[] types = {
        BukkitCore.class
    };
    return MethodType.methodType(ListenerProvider.class, types);
}

/**
 * Slot 4 converts the core object from slot 5 into the BukkitCore that slot 3 expects.
 */
private static BukkitCore callToBukkitCore(CloudBasedCore args0) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
        try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
        }
    }
    try {
        return (BukkitCore) ((CallSite)linked.get()).getTarget().invokeExact(args0);
    } catch (Throwable error) {
        throw Linkage.pass(error);
    }
}

private static MethodType type4() {
    final Class<?>[] types = {
        CloudBasedCore.class
    };
    return MethodType.methodType(BukkitCore.class, types);
}

/**
 * Slot 5 takes no arguments, so its target can only be a static method or a static getter.
 */
private static CloudBasedCore callGetCloudCore() {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
        try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type5()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
        }
    }
    try {
        return (CloudBasedCore) ((CallSite)linked.get()).getTarget().invokeExact();
    } catch (Throwable error) {
        throw Linkage.pass(error);
    }
}

private static MethodType type5() {
    final Class<?>[] types = {};
    return MethodType.methodType(CloudBasedCore.class, types);
}

/**
 * Slot 6 receives the handler the provider passes to the lambda, the hanging entity and the event,
 * in that order.
 */
private static void callHandleEntity(net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler args0, Entity args1, HangingBreakEvent args2) {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
        try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type6()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
        }
    }
    try {
        ((CallSite)linked.get()).getTarget().invokeExact(args0, args1, args2);
    } catch (Throwable error) {
        throw Linkage.pass(error);
    }
}

private static MethodType type6() {
    final Class<?>[] types = {
        net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler.class,
        Entity.class,
        HangingBreakEvent.class
    };
    return MethodType.methodType(void.class, types);
}

/**
 * The caller widens the returned Hanging to Entity in Java code, so the linked target must still
 * return Hanging exactly.
 */
private static Hanging callGetHanging(HangingBreakEvent args0) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
        try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type7()), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
        }
    }
    try {
        return (Hanging) ((CallSite)linked.get()).getTarget().invokeExact(args0);
    } catch (Throwable error) {
        throw Linkage.pass(error);
    }
}

private static MethodType type7() {
    final Class<?>[] types = {
        HangingBreakEvent.class
    };
    return MethodType.methodType(Hanging.class, types);
}
}
