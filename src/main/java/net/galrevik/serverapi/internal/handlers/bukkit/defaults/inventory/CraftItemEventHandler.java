/*
 * Routes Bukkit crafting events through method handles that are linked lazily on first use instead
 * of through direct calls. handleEvent walks a chain: cloud core, then Bukkit core, then listener
 * provider. It then gives the provider a callback that forwards the event to a listener handler.
 * Each indirect call owns one slot in Linkage.cells, and its first use resolves a call site
 * through this class's own bootstrap method and caches the result or the linkage error. The
 * bootstrap reads member descriptions from linkTargets, which the static initializer builds from
 * strings decoded at class load.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.inventory;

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

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.CraftItemEvent;

public class CraftItemEventHandler extends BukkitHandler {
    /**
     * Index lookup table in which slots 2 and 3 are swapped: index 2 holds 3 and index 3 holds 2.
     * Every array access below goes through this table, so none of them can be read as its literal
     * index.
     */
    private static int[] intConstants;
    /**
     * Member descriptions read by bootstrap, indexed by the call-site name parsed as an integer.
     * Each entry splits into a class name, a member name, a kind field, and a descriptor or type
     * index.
     */
    private static String[] linkTargets;
    /**
     * Field types for getter and setter links, indexed by the number in a description's fourth
     * part.
     */
    private static Class[] classTable;
    /**
     * Decoded strings. Slot 0 is the separator that bootstrap splits descriptions on, and slots 1
     * to 6 are copied into linkTargets.
     */
    private static String[] strings;

    @Override
    public void handleEvent(Event event) {
        // The cast throws ClassCastException for any event that is not a CraftItemEvent. The call
        // goes through linkage slot 0 with type (CraftItemEventHandler, CraftItemEvent)void.
        dispatchHandleEvent(this, (CraftItemEvent) event);
    }

    @EventHandler
    public void handleEvent(CraftItemEvent event) {
        // Arguments resolve innermost first: slot 5 yields the cloud core, slot 4 the Bukkit core
        // from it, and slot 3 the listener provider. Slot 2 then passes the provider a callback
        // that, given a handler, sends this event to it through slot 6.
        dispatchRunnable(getListenerProvider(getBukkitCore(getCloudBasedCore())), run -> dispatchCraftItemEvent(run, event));
    }

    static {
        // Order matters here: the other initializers index through intConstants, and
        // initLinkTargets copies entries that initStrings fills.
        initIntConstants();
        initStrings();
        initLinkTargets();
    }

    private static void initIntConstants() {
        CraftItemEventHandler.intConstants = new int[9];
        CraftItemEventHandler.intConstants[0] = 0;
        CraftItemEventHandler.intConstants[1] = 1;
        CraftItemEventHandler.intConstants[2] = 3;
        CraftItemEventHandler.intConstants[3] = 2;
        CraftItemEventHandler.intConstants[4] = 4;
        CraftItemEventHandler.intConstants[5] = 5;
        CraftItemEventHandler.intConstants[6] = 6;
        CraftItemEventHandler.intConstants[7] = 7;
        CraftItemEventHandler.intConstants[8] = 8;
    }

    private static void initStrings() {
        // Seven slots, since intConstants[7] is 7. Because intConstants[3] is 2 and
        // intConstants[2] is 3, the lines below fill slot 2 before slot 3 even though they look
        // reversed.
        CraftItemEventHandler.strings = new String[CraftItemEventHandler.intConstants[7]];
        CraftItemEventHandler.strings[CraftItemEventHandler.intConstants[0]] = decryptDes("", "");
        CraftItemEventHandler.strings[CraftItemEventHandler.intConstants[1]] = decryptXor("", "");
        CraftItemEventHandler.strings[CraftItemEventHandler.intConstants[3]] = decryptDesAlt("", "");
        CraftItemEventHandler.strings[CraftItemEventHandler.intConstants[2]] = decryptXor("", "");
        CraftItemEventHandler.strings[CraftItemEventHandler.intConstants[4]] = decryptDes("", "");
        CraftItemEventHandler.strings[CraftItemEventHandler.intConstants[5]] = decryptXor("", "");
        CraftItemEventHandler.strings[CraftItemEventHandler.intConstants[6]] = decryptDes("", "");
    }

    /**
     * Base64-decodes data and decrypts it with DES. The key is the first eight bytes of a digest
     * of the key's UTF-8 bytes, and Arrays.copyOf pads a shorter digest with zeros. On any
     * failure, such as bad Base64 or a padding error, it prints the stack trace and returns null.
     */
    private static String decryptDesAlt(String data, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), CraftItemEventHandler.intConstants[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // intConstants[3] is 2, which is the value of Cipher.DECRYPT_MODE.
            instance.init(CraftItemEventHandler.intConstants[3], keySpec);
            data = new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes data, then XORs each character with the key character at its position modulo
     * the key length. For a three-character key, the fourth character uses key[0] (n = 3, 3 % 3 =
     * 0). There is no exception handling, so malformed Base64 throws IllegalArgumentException to
     * the caller.
     */
    private static String decryptXor(String data, final String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int n = CraftItemEventHandler.intConstants[0];
        for (final char c : data.toCharArray()) {
            sb.append((char) (c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    /**
     * Works like decryptDesAlt, except that the whole digest becomes the key and the algorithm
     * names come from the getInstance and SecretKeySpec arguments. It also returns null after
     * printing the stack trace on any failure.
     */
    private static String decryptDes(String data, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(CraftItemEventHandler.intConstants[3], keySpec);
            data = new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initLinkTargets() {
        // Six slots, one per call-site number 0 to 5. Traced through intConstants: slot 0 gets
        // strings[1], slot 1 strings[4], slot 2 strings[2], slot 3 strings[3], slot 4 strings[5]
        // and slot 5 strings[6].
        CraftItemEventHandler.linkTargets = new String[CraftItemEventHandler.intConstants[6]];
        CraftItemEventHandler.linkTargets[CraftItemEventHandler.intConstants[0]] = CraftItemEventHandler.strings[CraftItemEventHandler.intConstants[1]];
        CraftItemEventHandler.linkTargets[CraftItemEventHandler.intConstants[3]] = CraftItemEventHandler.strings[CraftItemEventHandler.intConstants[3]];
        CraftItemEventHandler.linkTargets[CraftItemEventHandler.intConstants[2]] = CraftItemEventHandler.strings[CraftItemEventHandler.intConstants[2]];
        CraftItemEventHandler.linkTargets[CraftItemEventHandler.intConstants[1]] = CraftItemEventHandler.strings[CraftItemEventHandler.intConstants[4]];
        CraftItemEventHandler.linkTargets[CraftItemEventHandler.intConstants[4]] = CraftItemEventHandler.strings[CraftItemEventHandler.intConstants[5]];
        CraftItemEventHandler.linkTargets[CraftItemEventHandler.intConstants[5]] = CraftItemEventHandler.strings[CraftItemEventHandler.intConstants[6]];
        // intConstants[0] is 0, so this table is created with length zero.
        CraftItemEventHandler.classTable = new Class[CraftItemEventHandler.intConstants[0]];
    }

    // Resolves a call site from the link target table; the length of the kind field selects the handle type.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument selects the description. A non-numeric name or an index outside 0
            // to 5 throws, is caught below and yields null.
            final String[] split = CraftItemEventHandler.linkTargets[Integer.parseInt(s)].split(CraftItemEventHandler.strings[CraftItemEventHandler.intConstants[0]]);
            final Class<?> forName = Class.forName(split[CraftItemEventHandler.intConstants[0]]);
            final String s2 = split[CraftItemEventHandler.intConstants[1]];
            MethodHandle methodHandle = null;
            // Only the kind field's length matters, not its characters. Length 0 or 1 links a
            // static method, 2 a virtual method, 3 an instance getter, 4 a static getter, 5 an
            // instance setter, and anything longer a static setter.
            final int length = split[CraftItemEventHandler.intConstants[2]].length();
            if (length <= CraftItemEventHandler.intConstants[3]) {
                // For methods, the fourth part is a JVM method descriptor, resolved with this
                // class's loader.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[CraftItemEventHandler.intConstants[3]], CraftItemEventHandler.class.getClassLoader());
                if (length == CraftItemEventHandler.intConstants[3]) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            }
            else {
                // For fields, the fourth part is instead an index into classTable that gives the
                // field's type.
                final Class typeLookup = CraftItemEventHandler.classTable[Integer.parseInt(split[CraftItemEventHandler.intConstants[3]])];
                if (length == CraftItemEventHandler.intConstants[2]) {
                    methodHandle = lookup.findGetter(forName, s2, typeLookup);
                } else if (length == CraftItemEventHandler.intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, typeLookup);
                } else if (length == CraftItemEventHandler.intConstants[5]) {
                    methodHandle = lookup.findSetter(forName, s2, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(forName, s2, typeLookup);
                }
            }
            // ConstantCallSite fixes the target permanently. Linkage caches it per slot, so later
            // calls reuse it without relinking.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Failures are printed and turned into null. Linkage.site then rejects the null with a
            // ClassCastException wrapped in BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    private static void dispatchHandleEvent(final CraftItemEventHandler craftItemEventHandler, final CraftItemEvent craftItemEvent) {
        // Slot 0 is checked without locking, so several threads may link at once. keep lets only
        // the first stored result stay, and every thread returns that one.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleEventType()), null);
            } catch (LinkageError linkageError) {
                // A linkage failure is cached too, so every later call rethrows the same error
                // from get() instead of retrying.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        // invokeExact needs the call's static types to match the target exactly. site has already
        // checked that the target type equals handleEventType().
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(craftItemEventHandler, craftItemEvent);
        } catch (Throwable t) {
            // pass rethrows whatever the target threw, checked or unchecked, without wrapping it.
            throw Linkage.pass(t);
        }
    }

    /**
     * Caches in slot 1 a handle to a static method of this class with type bootstrapType(), the
     * signature that bootstrap has. All other slots build their call sites by invoking it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(CraftItemEventHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // Reflective lookup failures are converted into the matching LinkageError before
                // caching.
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Builds the type (Lookup, String, MethodType)CallSite.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] array = new Class[3];
        array[0] = MethodHandles.Lookup.class;
        array[1] = String.class;
        array[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }

    /**
     * Must equal exactly the types used at the invokeExact in dispatchHandleEvent, because site
     * compares them with equals.
     */
    private static MethodType handleEventType() {
        final Class<?>[] array = new Class[2];
        array[0] = CraftItemEventHandler.class;
        array[1] = CraftItemEvent.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Slot 2, linked with type (ListenerProvider, Runnabled)void from runnableType.
     */
    private static void dispatchRunnable(final ListenerProvider listenerProvider, final Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> runnabled) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runnableType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(listenerProvider, runnabled);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType runnableType() {
        final Class<?>[] array = new Class[2];
        array[0] = ListenerProvider.class;
        array[1] = Runnabled.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Slot 3. The cast to ListenerProvider matches the return type in listenerProviderType, which
     * invokeExact requires.
     */
    private static ListenerProvider getListenerProvider(final BukkitCore bukkitCore) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerProviderType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (ListenerProvider) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitCore);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType listenerProviderType() {
        final Class<?>[] array = new Class[1];
        array[0] = BukkitCore.class;
        return MethodType.methodType(ListenerProvider.class, array);
    }

    /**
     * Slot 4 resolves a target of type (CloudBasedCore)BukkitCore.
     */
    private static BukkitCore getBukkitCore(final CloudBasedCore cloudBasedCore) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType bukkitCoreType() {
        final Class<?>[] array = new Class[1];
        array[0] = CloudBasedCore.class;
        return MethodType.methodType(BukkitCore.class, array);
    }

    /**
     * Slot 5 takes no arguments, so of bootstrap's kinds only a static method or a static getter
     * fits its type.
     */
    private static CloudBasedCore getCloudBasedCore() {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudBasedCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType cloudBasedCoreType() {
        final Class<?>[] array = new Class[0];
        return MethodType.methodType(CloudBasedCore.class, array);
    }

    /**
     * Slot 6, the last of the seven cells, takes the handler and the event and returns nothing.
     */
    private static void dispatchCraftItemEvent(final net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler bukkitHandler, final CraftItemEvent craftItemEvent) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", craftItemEventType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(bukkitHandler, craftItemEvent);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType craftItemEventType() {
        final Class<?>[] array = new Class[2];
        array[0] = net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler.class;
        array[1] = CraftItemEvent.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    // Caches each linked call site (or the linkage error) once per slot.
    private static final class Linkage {
        /**
         * The linked object: a MethodHandle in slot 1, a CallSite in the others. It is null when
         * error is set.
         */
        final Object value;
        /**
         * The cached failure, which get() rethrows on every call.
         */
        final LinkageError error;
        /**
         * Seven slots, 0 to 6, one per indirect call in the outer class.
         */
        static final AtomicReferenceArray<Linkage> cells;

        static {
            cells = new AtomicReferenceArray<>(7);
        }

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot. A thread that loses the race discards its
         * own result and returns the winner's.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type). The result must be a CallSite
         * whose target type equals array[2], or ClassCastException or WrongMethodTypeException is
         * raised. Errors pass through unchanged, and other throwables, including those two
         * exceptions, become BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is Lookup. It calls the
         * handle with the arguments and casts the result to the class in array[2] by passing it
         * through an identity handle of that type.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                final Object invoke = MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
                return invoke;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Returns the cause directly if it is already a LinkageError. Otherwise it maps
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException to their Error
         * counterparts, with IncompatibleClassChangeError for anything else, and keeps the
         * original cause or the exception itself as the cause.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError e = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                e = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                e = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                e = new NoSuchFieldError(ex.getMessage());
            }
            e.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return e;
        }

        /**
         * The cast to T is erased, so any Throwable, checked ones included, is thrown as is. The
         * RuntimeException return type lets callers write throw Linkage.pass(t), though the method
         * never returns.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
