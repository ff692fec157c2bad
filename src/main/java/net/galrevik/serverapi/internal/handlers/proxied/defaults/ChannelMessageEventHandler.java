/*
 * Handles BungeeCord plugin-message events by calling a chain of methods that are looked up at run
 * time rather than called directly. A static initializer builds a table of small integers, decodes
 * a set of strings and arranges them into member descriptions, each naming an owner class, a
 * member name, a kind marker and a descriptor. Each private wrapper method links one call point on
 * its first use. It does this by calling bootstrap through a MethodHandle and caching the
 * resulting CallSite, or the LinkageError it raised, in a slot of Linkage.cells. Later calls reuse
 * that cached target and invoke it with invokeExact.
 */
package net.galrevik.serverapi.internal.handlers.proxied.defaults;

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

import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Event;
import net.md_5.bungee.event.EventHandler;
import net.galrevik.serverapi.BungeeCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.proxied.ListenerProvider;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;
import net.galrevik.serverapi.internal.handlers.proxied.ProxyHandler;
import net.galrevik.serverapi.utils.common.Runnabled;

/**
 * Extends the raw ProxyHandler, so the inherited abstract method is handleEvent(Event), and the
 * PluginMessageEvent method below is a separate overload.
 */
public class ChannelMessageEventHandler extends ProxyHandler {
    /**
     * Gets the cloud core, casts it to BungeeCore and reads its ListenerProvider. It then passes
     * the provider a callback that forwards each ProxiedHandler it receives, together with this
     * event, to handleProxied.
     */
    @EventHandler
    public void handleEvent(PluginMessageEvent event) {
        dispatchListener(getListenerProvider(castToBungeeCore(getCloudCore())), run -> handleProxied(run, event));
    }


    // Caches the linked call sites (or their linkage errors) per cell index.
    private static final class Linkage {
        /**
         * Holds either a linked CallSite or the MethodHandle of bootstrap, depending on which slot
         * it occupies.
         */
        final Object value;
        final LinkageError error;

        /**
         * Seven slots, one per call point. Slot 1 holds the bootstrap handle, and slots 0 and 2 to
         * 6 belong to the wrappers dispatchListener, getListenerProvider, castToBungeeCore,
         * getCloudCore, handleProxied and handleChannel.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(7);

        /**
         * compareAndSet installs the entry only if the slot is still empty, and the slot is then
         * read back. When two threads race, both end up with the first stored result, so a slot is
         * never overwritten.
         */
        static Linkage keep(int i, Object value, LinkageError error) {
            cells.compareAndSet(i, null, new Linkage(value, error));
            return cells.get(i);
        }

        /**
         * A cached failure is rethrown on every later use, so a call point that failed to link
         * keeps failing in the same way instead of retrying.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * args is (lookup, name, expected MethodType). The bootstrap result is accepted only if it
         * is a CallSite whose target type equals args[2].
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (site instanceof CallSite) {
                    MethodType type = ((CallSite) site).getTarget().type();
                    // For example, cell 3 expects (CloudBasedCore)BungeeCore. Any other target
                    // type would make the later invokeExact fail, so it is rejected here with
                    // WrongMethodTypeException.
                    if (type.equals(args[2])) {
                        return site;
                    }
                    throw new WrongMethodTypeException();
                }
                throw new ClassCastException();
            } catch (Error e) {
                // Errors, including the two thrown above when not caught, pass through as they
                // are. Checked and runtime exceptions from the bootstrap call are wrapped in
                // BootstrapMethodError.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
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
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Rethrows any Throwable without declaring it. T is inferred as RuntimeException at each
         * call site, so checked exceptions from invokeExact escape unwrapped. The return type lets
         * callers write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }

        /**
         * Maps a reflective lookup failure to the matching LinkageError subclass.
         * IncompatibleClassChangeError is the fallback. A cause that is already a LinkageError is
         * returned unchanged.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(e.getMessage());
            }
            // The cause chain keeps the underlying cause when there is one, or else the original
            // exception.
            linkageError.initCause(e.getCause() == null ? e : e.getCause());
            return linkageError;
        }
    }

    /**
     * Lookup tables filled once by the static initializer and only read afterwards.
     */
    private static int[] constants;
    private static String[] names;
    private static String[] encodedStrings;
    private static Class[] classes;

    static {
        // The order matters. Both later steps index through constants, and initNames copies
        // entries out of encodedStrings.
        initConstants();
        initEncodedStrings();
        initNames();
    }

    private static void initConstants() {
        constants = new int[9];
        // 0x6A ^ 0x7F is 0x15 and 0x17 ^ 0x68 is 0x7F, so 0x15 & ~0x7F gives 0. Slot 0 therefore
        // holds zero, and constants[k] equals k except that slots 2 and 3 hold 3 and 2.
        constants[0] = (0x6A ^ 0x7F) & ~(0x17 ^ 0x68);
        constants[1] = 1;
        constants[2] = 3;
        constants[3] = 2;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 7;
        constants[8] = 8;
    }

    private static void initNames() {
        // names has six entries, filled from encodedStrings 1 to 6 in a permuted order. bootstrap
        // picks one by parsing its key as a decimal index.
        names = new String[constants[6]];
        names[constants[0]] = encodedStrings[constants[1]];
        names[constants[2]] = encodedStrings[constants[3]];
        names[constants[3]] = encodedStrings[constants[2]];
        names[constants[4]] = encodedStrings[constants[4]];
        names[constants[1]] = encodedStrings[constants[5]];
        names[constants[5]] = encodedStrings[constants[6]];
        // bootstrap reads field types from this array, using the index given in a field entry's
        // third part.
        classes = new Class[constants[0]];
    }

    private static void initEncodedStrings() {
        // Entry 0 is the separator that bootstrap passes to String.split to break each names entry
        // into its parts.
        encodedStrings = new String[constants[7]];
        encodedStrings[constants[0]] = decryptDes("", "");
        encodedStrings[constants[1]] = decryptDes("", "");
        encodedStrings[constants[3]] = decryptDesNoAlg("", "");
        encodedStrings[constants[2]] = decryptDes("", "");
        encodedStrings[constants[4]] = decryptDesNoAlg("", "");
        encodedStrings[constants[5]] = decodeXor("", "");
        encodedStrings[constants[6]] = decodeXor("", "");
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String decodeXor(final String obj, final String key) {
        // The input is Base64-decoded and read as UTF-8. Each resulting char is XORed with the key
        // char at the same position, with the key repeating from its start.
        String s = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder stringBuilder = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int index = constants[0];
        for (char c : s.toCharArray()) {
            stringBuilder.append((char) (c ^ keyChars[index % keyChars.length]));
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Works like decryptDes, but the key is the whole digest, and the digest, key and cipher
     * algorithms are taken from the literals given.
     */
    private static String decryptDesNoAlg(final String obj, final String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher instance = Cipher.getInstance("");
            // constants[3] is 2, which is Cipher.DECRYPT_MODE.
            instance.init(constants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure is printed and yields null, which is then stored in encodedStrings.
            return null;
        }
    }

    private static String decryptDes(final String obj, final String key) {
        try {
            // The digest is cut to 8 bytes (constants[8]) because a DES key is 8 bytes long.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher instance = Cipher.getInstance("DES");
            instance.init(constants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Casts to PluginMessageEvent, so any other Event type throws ClassCastException. The call
     * then goes through the handleChannel call point.
     */
    @Override
    @EventHandler
    public void handleEvent(Event event) {
        handleChannel(this, (PluginMessageEvent) event);
    }

    // Resolves the method or field handle described by the entry at the given index.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String key, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        // Part 0 is the owner class name and part 1 is the member name. Part 3 is a marker whose
        // length selects the lookup kind, and part 2 is a method descriptor or an index into
        // classes.
        try {
            final String[] split = names[Integer.parseInt(key)].split(encodedStrings[constants[0]]);
            final Class<?> owner = Class.forName(split[constants[0]]);
            final String name = split[constants[1]];
            // Length 2 means a virtual method and length 0 or 1 a static method. Length 3 means a
            // getter, 4 a static getter, 5 a setter and anything longer a static setter.
            final int length = split[constants[2]].length();
            final MethodHandle methodHandle;
            if (length <= constants[3]) {
                // The descriptor is resolved with this class's loader, so the types it names must
                // be visible to it.
                final MethodType descriptor = MethodType.fromMethodDescriptorString(split[constants[3]], ChannelMessageEventHandler.class.getClassLoader());
                methodHandle = (length == constants[3]) ? lookup.findVirtual(owner, name, descriptor) : lookup.findStatic(owner, name, descriptor);
            } else {
                final Class<?> fieldType = classes[Integer.parseInt(split[constants[3]])];
                methodHandle = (length == constants[2]) ? lookup.findGetter(owner, name, fieldType) : ((length == constants[4]) ? lookup.findStaticGetter(owner, name, fieldType) : ((length == constants[5]) ? lookup.findSetter(owner, name, fieldType) : lookup.findStaticSetter(owner, name, fieldType)));
            }
            // A ConstantCallSite fixes the target permanently, which is why each slot links only
            // once.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // A failure here returns null. Linkage.site then throws ClassCastException, wrapped in
            // BootstrapMethodError, and that error is cached in the caller's slot.
            ex.printStackTrace();
            return null;
        }
    }

    private static void dispatchListener(final ListenerProvider provider, final Runnabled<net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler> runnable) {
        // Slot 0 links a call point of type (ListenerProvider, Runnabled)void on first use.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact requires the static argument and return types to match the target type
        // exactly, which is why every wrapper passes its parameters unchanged.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(provider, runnable);
        } catch (Throwable t) {
            // The target's own exceptions reach the caller unchanged through pass.
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 1 caches the MethodHandle used as the bootstrap, with type (Lookup, String,
     * MethodType)CallSite, shared by all other slots.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ChannelMessageEventHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // A reflective lookup failure is turned into the matching LinkageError before
                // caching, so that get() can rethrow it.
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Builds (MethodHandles.Lookup, String, MethodType)CallSite, the parameter list bootstrap
     * declares.
     */
    private static MethodType bootstrapType() {
        final Class[] array;
        (array = new Class[constants[2]])[constants[0]] = MethodHandles.Lookup.class;
        array[constants[1]] = String.class;
        array[constants[3]] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }

    /**
     * Builds (ListenerProvider, Runnabled)void, the type cell 0's target must have.
     */
    private static MethodType dispatchType() {
        final Class[] array;
        (array = new Class[constants[3]])[constants[0]] = ListenerProvider.class;
        array[constants[1]] = Runnabled.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Slot 2 links a target of type (BungeeCore)ListenerProvider.
     */
    private static ListenerProvider getListenerProvider(final BungeeCore core) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerProviderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The cast to ListenerProvider is part of the call's symbolic type, so without it
            // invokeExact would fail with WrongMethodTypeException.
            return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType listenerProviderType() {
        final Class[] array = new Class[constants[1]];
        array[constants[0]] = BungeeCore.class;
        return MethodType.methodType(ListenerProvider.class, array);
    }

    /**
     * Slot 3 links a target of type (CloudBasedCore)BungeeCore, reached through a run-time lookup
     * rather than a plain cast.
     */
    private static BungeeCore castToBungeeCore(final CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bungeeCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The BungeeCore cast keeps the call's return type equal to the target's, as
            // invokeExact demands.
            return (BungeeCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType bungeeCoreType() {
        final Class[] array = new Class[constants[1]];
        array[constants[0]] = CloudBasedCore.class;
        return MethodType.methodType(BungeeCore.class, array);
    }

    /**
     * Slot 4 links a no-argument target that returns the CloudBasedCore.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            // Called with no arguments, matching the empty parameter list from cloudCoreType.
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType cloudCoreType() {
        final Class[] array = new Class[constants[0]];
        return MethodType.methodType(CloudBasedCore.class, array);
    }

    /**
     * Slot 5 links a target of type (ProxiedHandler, PluginMessageEvent)void, called once for each
     * handler the callback receives.
     */
    private static void handleProxied(final ProxiedHandler handler, final PluginMessageEvent event) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", proxiedType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        // A void invokeExact call must match a void target, which proxiedType declares with
        // Void.TYPE.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handler, event);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType proxiedType() {
        final Class[] array;
        (array = new Class[constants[3]])[constants[0]] = ProxiedHandler.class;
        array[constants[1]] = PluginMessageEvent.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Slot 6 links a target of type (ChannelMessageEventHandler, PluginMessageEvent)void, used
     * only by the handleEvent(Event) override.
     */
    private static void handleChannel(final ChannelMessageEventHandler handler, final PluginMessageEvent event) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", channelType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handler, event);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The first parameter is this class itself, so the target receives the handler instance as its
     * first argument.
     */
    private static MethodType channelType() {
        final Class[] array;
        (array = new Class[constants[3]])[constants[0]] = ChannelMessageEventHandler.class;
        array[constants[1]] = PluginMessageEvent.class;
        return MethodType.methodType(Void.TYPE, array);
    }

}
