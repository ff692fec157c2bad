/*
 * Forwards Bukkit vehicle damage events to the server API's handlers, reaching every collaborator
 * through lazily linked method handles rather than direct calls. The annotated handleEvent obtains
 * a CloudBasedCore, turns it into a BukkitCore and then a ListenerProvider, and gives fireHandler
 * a callback that passes a BukkitHandler and the event to callHandler. The generic handleEvent
 * casts its event and re-enters the typed one through the same indirection. Each indirect call
 * reads a Linkage cell, links it on first use through the bootstrap method, and caches the
 * resulting call site or linkage error. Static initialization must fill the constant table before
 * the string tables, because both are sized and indexed from it.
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
import org.bukkit.event.vehicle.VehicleDamageEvent;

public class VehicleDamageEventHandler extends BukkitEventHandler {

    /**
     * Specs read by bootstrap through the index parsed from its name argument; initSpecs copies
     * them from encodedSpecs in a permuted order.
     */
    private static String[] linkageSpecs;
    /**
     * Small integers used as array sizes, array indexes and the cipher mode; every other
     * initializer and the bootstrap read them.
     */
    private static int[] constants;
    /**
     * Field types that bootstrap looks up by index when a spec describes a getter or setter.
     */
    private static Class[] classes;
    /**
     * Decoded strings; besides feeding linkageSpecs, the slot at constants[0] is the pattern
     * bootstrap splits each spec with.
     */
    private static String[] encodedSpecs;

    static {
        // Order matters: initEncodedSpecs sizes and indexes its array from constants, and
        // initSpecs copies out of encodedSpecs, so running either earlier would dereference a null
        // array.
        VehicleDamageEventHandler.initConstants();
        VehicleDamageEventHandler.initEncodedSpecs();
        VehicleDamageEventHandler.initSpecs();
    }

    @EventHandler
    public void handleEvent(VehicleDamageEvent event) {
        // These calls resolve to the private static methods declared below, each of which goes
        // through its own Linkage cell; the lambda defers callHandler until fireHandler invokes
        // the Runnabled with a BukkitHandler.
        this.fireHandler(this.getListenerProvider(this.getBukkitCore(this.getCloudCore())), run -> this.callHandler(run, event));
    }

    @Override
    public void handleEvent(Event event) {
        // The cast throws ClassCastException for any other event type; the call then goes through
        // cell 6 to reach the typed handleEvent.
        VehicleDamageEventHandler.invokeHandleEvent(this, (VehicleDamageEvent) event);
    }

    // Base64-decodes the input and XORs it with the repeated key characters
    private static String decodeXor(String encoded, String key) {
        // The Base64 bytes are turned back into a UTF-8 string first, so the XOR below works on
        // chars, not raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // keyIndex starts at the same value as index and both advance together, so with a
        // three-character key successive characters use key positions k, k+1, k+2 taken modulo 3,
        // wrapping around the key.
        int keyIndex = VehicleDamageEventHandler.constants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = VehicleDamageEventHandler.constants[0];
        while (index < length) {
            char c = chars[index];
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(builder);
    }

    private static void initEncodedSpecs() {
        // The array length comes from constants[7], which must exceed every index written below.
        encodedSpecs = new String[VehicleDamageEventHandler.constants[7]];
        // Each slot is filled by one of the three decoders; the cipher-based ones return null on
        // any exception, and that null is later copied into linkageSpecs unchanged.
        encodedSpecs[VehicleDamageEventHandler.constants[0]] = VehicleDamageEventHandler.decryptWithDigest("", "");
        encodedSpecs[VehicleDamageEventHandler.constants[1]] = VehicleDamageEventHandler.decryptDes("", "");
        encodedSpecs[VehicleDamageEventHandler.constants[3]] = VehicleDamageEventHandler.decodeXor("", "");
        encodedSpecs[VehicleDamageEventHandler.constants[2]] = VehicleDamageEventHandler.decryptDes("", "");
        encodedSpecs[VehicleDamageEventHandler.constants[4]] = VehicleDamageEventHandler.decodeXor("", "");
        encodedSpecs[VehicleDamageEventHandler.constants[5]] = VehicleDamageEventHandler.decodeXor("", "");
        encodedSpecs[VehicleDamageEventHandler.constants[6]] = VehicleDamageEventHandler.decryptDes("", "");
    }

    private static String decryptWithDigest(String encoded, String key) {
        try {
            // The whole digest of the key becomes the secret key material, so its length is set by
            // the digest algorithm chosen.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // The mode argument constants[3] is the length of a two-space string, 2, which is
            // Cipher.DECRYPT_MODE.
            cipher.init(VehicleDamageEventHandler.constants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // Failures are printed and turned into a null result instead of stopping class
            // initialization.
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // Arrays.copyOf cuts the digest down, or pads it with zero bytes, to constants[8]
            // bytes before it is used as a DES key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), VehicleDamageEventHandler.constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(VehicleDamageEventHandler.constants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static void initConstants() {
        // Nine slots cover indexes 0 to 8, the range read everywhere else in the class.
        constants = new int[9];
        VehicleDamageEventHandler.constants[0] = (0x67 ^ 0x56 ^ (0x22 ^ 0x32)) & (0x46 ^ 0x23 ^ (0x77 ^ 0x33) ^ -" ".length());
        // Slots 1 to 3 are the lengths of strings of one, three and two spaces.
        VehicleDamageEventHandler.constants[1] = " ".length();
        VehicleDamageEventHandler.constants[2] = "   ".length();
        VehicleDamageEventHandler.constants[3] = "  ".length();
        // The remaining slots are fixed arithmetic results computed once during class
        // initialization.
        VehicleDamageEventHandler.constants[4] = 111 + 28 - 87 + 93 ^ 77 + 148 - 169 + 93;
        VehicleDamageEventHandler.constants[5] = 0x5B ^ 0x5E;
        VehicleDamageEventHandler.constants[6] = 0x1A ^ 0x1C;
        VehicleDamageEventHandler.constants[7] = 96 + 55 - -13 + 10 ^ 68 + 113 - 84 + 72;
        VehicleDamageEventHandler.constants[8] = 22 + 25 - 15 + 97 ^ 6 + 18 - -101 + 12;
    }

    private static void initSpecs() {
        // Entries are copied under a different index mapping, for example slot constants[4] takes
        // encodedSpecs[constants[2]] while slot constants[2] takes encodedSpecs[constants[4]].
        linkageSpecs = new String[VehicleDamageEventHandler.constants[6]];
        linkageSpecs[VehicleDamageEventHandler.constants[1]] = encodedSpecs[VehicleDamageEventHandler.constants[1]];
        linkageSpecs[VehicleDamageEventHandler.constants[3]] = encodedSpecs[VehicleDamageEventHandler.constants[3]];
        linkageSpecs[VehicleDamageEventHandler.constants[4]] = encodedSpecs[VehicleDamageEventHandler.constants[2]];
        linkageSpecs[VehicleDamageEventHandler.constants[2]] = encodedSpecs[VehicleDamageEventHandler.constants[4]];
        linkageSpecs[VehicleDamageEventHandler.constants[5]] = encodedSpecs[VehicleDamageEventHandler.constants[5]];
        // encodedSpecs[constants[0]] is the one slot never copied here, since bootstrap reads it
        // directly as the split pattern.
        linkageSpecs[VehicleDamageEventHandler.constants[0]] = encodedSpecs[VehicleDamageEventHandler.constants[6]];
        // The length of this array bounds the class indexes that field specs may name in
        // bootstrap.
        classes = new Class[VehicleDamageEventHandler.constants[0]];
    }

    // Resolves a call site from the spec stored at the given index: owner class, member name, kind marker and descriptor
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String specIndex, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument is parsed as an integer index; a non-numeric name throws
            // NumberFormatException, which the catch below turns into a null result.
            String[] parts = linkageSpecs[Integer.parseInt(specIndex)].split(encodedSpecs[VehicleDamageEventHandler.constants[0]]);
            Class<?> owner = Class.forName(parts[VehicleDamageEventHandler.constants[0]]);
            String name = parts[VehicleDamageEventHandler.constants[1]];
            MethodHandle methodHandle = null;
            // Only the length of the marker part matters, never its characters.
            int kind = parts[VehicleDamageEventHandler.constants[2]].length();
            // Markers up to constants[3] characters describe methods whose descriptor string is
            // parsed with this class's loader: exactly constants[3] selects a virtual method,
            // anything shorter a static one.
            if (kind <= VehicleDamageEventHandler.constants[3]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[VehicleDamageEventHandler.constants[3]], VehicleDamageEventHandler.class.getClassLoader());
                if (kind == VehicleDamageEventHandler.constants[3]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // Longer markers describe fields; the fourth part is then an index into classes
                // rather than a descriptor.
                Class fieldType = classes[Integer.parseInt(parts[VehicleDamageEventHandler.constants[3]])];
                // Markers of length constants[2], constants[4] and constants[5] select getter,
                // static getter and setter; any other length falls through to a static setter.
                if (kind == VehicleDamageEventHandler.constants[2]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == VehicleDamageEventHandler.constants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == VehicleDamageEventHandler.constants[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite fixes its target permanently, which is what lets Linkage cache
            // it.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            // A null result makes Linkage.site fail its CallSite check, so the caller sees a
            // BootstrapMethodError wrapping a ClassCastException rather than a
            // NullPointerException.
            return null;
        }
    }

    private static void fireHandler(ListenerProvider listenerProvider, Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> runnabled) {
        // Cell 0 is read first; only an empty cell triggers linking, and a cached LinkageError is
        // rethrown by get on every later call without retrying.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(VehicleDamageEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", descriptor1()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        // invokeExact needs the static argument types and void result to match descriptor1
        // exactly, or it throws WrongMethodTypeException.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(listenerProvider, runnabled);
        }
        catch (Throwable throwable) {
            // pass rethrows the original throwable unchanged; the throw keyword only satisfies the
            // compiler's flow analysis.
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // The static method looked up here must have bootstrap's shape, (Lookup, String,
                // MethodType) returning CallSite, as descriptor0 spells out.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(VehicleDamageEventHandler.class, "", VehicleDamageEventHandler.descriptor0()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                // Reflective exceptions are converted to LinkageError so they can be cached in the
                // cell like the other failures.
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType descriptor0() {
        // Mirrors the bootstrap method's parameter list so findStatic can match it.
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType descriptor1() {
        // Linkage.site compares the linked target's type against this exact type, so it must agree
        // with fireHandler's invokeExact call.
        Class<?>[] parameters = new Class<?>[]{ListenerProvider.class, Runnabled.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static ListenerProvider getListenerProvider(BukkitCore bukkitCore) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(VehicleDamageEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", descriptor2()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            // The cast is part of the exact call type; it must name ListenerProvider as
            // descriptor2 does.
            return (ListenerProvider) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitCore);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType descriptor2() {
        Class<?>[] parameters = new Class<?>[]{BukkitCore.class};
        return MethodType.methodType(ListenerProvider.class, parameters);
    }

    private static BukkitCore getBukkitCore(CloudBasedCore cloudBasedCore) {
        // Cell 3 caches the BukkitCore lookup, following the same link-once pattern as cell 0.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(VehicleDamageEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            // The BukkitCore cast must match descriptor3's return type for invokeExact to accept
            // the call.
            return (BukkitCore) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType descriptor3() {
        Class<?>[] parameters = new Class<?>[]{CloudBasedCore.class};
        return MethodType.methodType(BukkitCore.class, parameters);
    }

    private static CloudBasedCore getCloudCore() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(VehicleDamageEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            // No arguments are passed, matching descriptor4's empty parameter list.
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType descriptor4() {
        Class<?>[] parameters = new Class<?>[]{};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    private static void callHandler(BukkitHandler bukkitHandler, VehicleDamageEvent vehicleDamageEvent) {
        // Cell 5 caches the link for delivering the event to one BukkitHandler.
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(VehicleDamageEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(bukkitHandler, vehicleDamageEvent);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType descriptor5() {
        Class<?>[] parameters = new Class<?>[]{BukkitHandler.class, VehicleDamageEvent.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static void invokeHandleEvent(VehicleDamageEventHandler handler, VehicleDamageEvent vehicleDamageEvent) {
        // Cell 6 serves the generic handleEvent, which passes this handler as the first argument.
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(VehicleDamageEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", descriptor6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(handler, vehicleDamageEvent);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType descriptor6() {
        Class<?>[] parameters = new Class<?>[]{VehicleDamageEventHandler.class, VehicleDamageEvent.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    // Lazily linked call sites and handles, cached per cell together with any linkage failure
    private static final class Linkage {
        /**
         * Seven cells, one per indirect call: 0 fireHandler, 1 the bootstrap handle, 2 listener
         * provider, 3 Bukkit core, 4 cloud core, 5 callHandler, 6 handleEvent.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first store win; a thread that loses a race returns the
            // winner's entry, so all threads share one call site or one error per cell.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cell holds either a value or an error; the error takes precedence and is thrown
            // every time.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                // arguments[2] is the MethodType each caller supplies, and the linked target's
                // type must equal it exactly.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors, including LinkageError, pass through unchanged, while any other
                // throwable is wrapped in BootstrapMethodError.
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // A LinkageError cause is returned as is; otherwise the exception type picks the
            // matching Error, with later checks overriding the IncompatibleClassChangeError
            // default.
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
            // The new error's cause is the original cause when there is one, else the reflective
            // exception itself, so the stack trace keeps the root failure.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        // Rethrows any throwable unchecked
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // Because of erasure the cast does nothing at run time, so checked throwables escape
            // without being declared; the RuntimeException return type lets callers write throw
            // Linkage.pass(...).
            throw (T) throwable;
        }
    }
}
