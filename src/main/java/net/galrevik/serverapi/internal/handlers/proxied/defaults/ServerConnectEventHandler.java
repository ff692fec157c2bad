/*
 * Handles a proxy event fired when a player has connected to a server. It looks up the API player
 * for the event's player through the core, then gives the listener provider a callback that
 * forwards that player and the event to a proxied handler. Every outside call goes through a
 * private helper that links a call site on first use. The helper stores it, or the linkage error,
 * in a shared atomic slot array and then invokes the site's target with exact types. The static
 * initializer must fill the integer table first, then the string table, then the descriptor table,
 * because each step reads the one before.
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
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.plugin.Event;
import net.md_5.bungee.event.EventHandler;
import net.galrevik.serverapi.BungeeCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.proxied.ListenerProvider;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;
import net.galrevik.serverapi.internal.handlers.proxied.ProxyHandler;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;
import net.galrevik.serverapi.utils.common.Runnabled;

public class ServerConnectEventHandler extends ProxyHandler {

    /**
     * Small integer constants used as indices and sizes by every other static member; filled
     * first, before any of them is read.
     */
    private static int[] i;
    /**
     * Decoded strings; one entry is the separator that bootstrap splits descriptors on, and the
     * rest feed the descriptor table.
     */
    private static String[] str;
    /**
     * Member descriptors indexed by call-site name; each is split into class name, member name, a
     * kind marker and a type part.
     */
    private static String[] boot;
    /**
     * Field types looked up by index for getter and setter descriptors.
     */
    private static Class[] cls;

    static {
        // Order matters: the later two initializers index through i, and initDescriptorTable
        // copies from str.
        initConstants();
        initStringTable();
        initDescriptorTable();
    }

    @Override
    @EventHandler
    public void handleEvent(Event event) {
        // The cast throws ClassCastException for any event that is not a ServerConnectedEvent;
        // otherwise it routes through the linked call site instead of calling the typed overload
        // directly.
        callHandleEvent(this, (ServerConnectedEvent) event);
    }

    @EventHandler
    public void handleEvent(ServerConnectedEvent event) {
        // Chains four linked calls: event to proxied player, player to UUID, and the core to
        // BungeeCore, then resolves the API player from those.
        ProxiedAPIPlayer apiPlayer = getPlayer(getBungeeCore(getCore()), getUniqueId(getProxiedPlayer(event)));
        // The lambda captures apiPlayer and the event, so whichever handlers runTask invokes all
        // receive the same player resolved once for this event.
        runTask(getListenerProvider(getListenerBungeeCore(getListenerCore())), handler -> handleProxied(handler, apiPlayer, event));
    }

    private static void initConstants() {
        i = new int[11];
        // Each entry is built from a string length or an XOR of literals; the resulting values are
        // used only as table positions.
        i[0] = (0xE ^ 0x7D ^ (0x53 ^ 0x6E)) & (0x7E ^ 0x14 ^ (0xBC ^ 0x98) ^ -" ".length());
        i[1] = " ".length();
        i[2] = "   ".length();
        i[3] = "  ".length();
        i[4] = 0xBE ^ 0xBA;
        i[5] = 0x19 ^ 0x1C;
        i[6] = 0x3A ^ 0x33;
        i[7] = 0x78 ^ 0x1A ^ (0x44 ^ 0x2E);
        i[8] = 0x2A ^ 0x2C;
        i[9] = 0x5E ^ 0x59;
        i[10] = 0x67 ^ 0x6D;
    }

    private static void initDescriptorTable() {
        // The descriptor table is sized from the constant table, so its indices must stay within
        // that bound.
        boot = new String[i[6]];
        // Entries are copied in a permuted order, so position k in boot does not match position k
        // in str.
        boot[i[0]] = str[i[1]];
        boot[i[3]] = str[i[3]];
        boot[i[7]] = str[i[2]];
        boot[i[1]] = str[i[4]];
        boot[i[2]] = str[i[5]];
        boot[i[4]] = str[i[8]];
        boot[i[5]] = str[i[9]];
        boot[i[9]] = str[i[7]];
        boot[i[8]] = str[i[6]];
        // The field-type table is created here but filled nowhere in this class.
        cls = new Class[i[0]];
    }

    private static void initStringTable() {
        // Each entry is produced by one of the two decoders; a decoder failure leaves that slot
        // null.
        str = new String[i[10]];
        str[i[0]] = decryptXor("", "");
        str[i[1]] = decryptXor("", "");
        str[i[3]] = decryptDes("", "");
        str[i[2]] = decryptDes("", "");
        str[i[4]] = decryptXor("", "");
        str[i[5]] = decryptXor("", "");
        str[i[8]] = decryptXor("", "");
        str[i[9]] = decryptDes("", "");
        str[i[7]] = decryptDes("", "");
        str[i[6]] = decryptDes("", "");
    }

    private static String decryptXor(String s, String key) {
        // The input is Base64-decoded first, and the XOR runs over the decoded characters, not
        // over the raw input.
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keys = key.toCharArray();
        int b = i[0];
        // The key is reused cyclically: with a three-character key the counter selects key
        // positions in turn, wrapping by modulo key length.
        for (char c2 : s.toCharArray()) {
            result.append((char) (c2 ^ keys[b % keys.length]));
            b++;
        }
        return String.valueOf(result);
    }

    private static String decryptDes(String s, String str) {
        try {
            // The key bytes are the digest of the password string, so the key length is fixed by
            // the digest algorithm rather than by the password length.
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] key = digest.digest(str.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec skeySpec = new SecretKeySpec(key, "");
            Cipher cipher = Cipher.getInstance("");
            // The cipher mode comes from the constant table rather than from a named Cipher
            // constant.
            cipher.init(i[3], skeySpec);
            byte[] decoded = Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decoded), StandardCharsets.UTF_8);
        } catch (Exception err) {
            // Any failure is printed and null is returned, so callers get a null table entry
            // instead of an exception.
            err.printStackTrace();
        }
        return null;
    }

    // Resolves the member described by the descriptor table entry whose index is given as the name.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String invokedName, MethodType invokedType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as an integer index into boot, and the entry is split
            // on the separator held in str.
            String[] description = ServerConnectEventHandler.boot[Integer.parseInt(invokedName)].split(ServerConnectEventHandler.str[i[0]]);
            Class<?> targetClass = Class.forName(description[i[0]]);
            String targetMember = description[i[1]];

            MethodHandle targetMethod = null;
            // The length of the third descriptor part acts as a kind marker that selects which
            // lookup is used below.
            int length = description[i[2]].length();
            // Short markers mean a method, whose fourth part is a method descriptor; longer
            // markers mean a field, whose fourth part is an index into cls.
            if (length <= i[3]) {
                MethodType targetMethodType = MethodType.fromMethodDescriptorString(
                        description[i[3]],
                        ServerConnectEventHandler.class.getClassLoader()
                );
                if (length == i[3]) {
                    // A virtual lookup puts the receiver first in the handle type, which matches
                    // helpers such as getUniqueId taking the player as their first argument.
                    targetMethod = caller.findVirtual(targetClass, targetMember, targetMethodType);
                } else {
                    targetMethod = caller.findStatic(targetClass, targetMember, targetMethodType);
                }
            } else {
                // For fields the fourth part is a numeric index into cls giving the field's type.
                Class returnType = cls[Integer.parseInt(description[i[3]])];
                if (length == i[2]) {
                    targetMethod = caller.findGetter(targetClass, targetMember, returnType);
                } else if (length == i[4]) {
                    targetMethod = caller.findStaticGetter(targetClass, targetMember, returnType);
                } else if (length == i[5]) {
                    targetMethod = caller.findSetter(targetClass, targetMember, returnType);
                } else {
                    targetMethod = caller.findStaticSetter(targetClass, targetMember, returnType);
                }
            }
            // A constant call site fixes the target, so the handle resolved here is used for the
            // whole life of the class.
            return new ConstantCallSite(targetMethod);
        } catch (Exception ex) {
            // Failures are printed and null is returned; CallSiteCache.link then rejects the null
            // because it is not a CallSite.
            ex.printStackTrace();
        }
        return null;
    }

    private static void callHandleEvent(ServerConnectEventHandler thisObject, ServerConnectedEvent event) {
        // Slot 0 belongs to this call site; every helper owns one distinct slot in the shared
        // array.
        CallSiteCache cacheRef = CallSiteCache.cells.get(0);
        if (cacheRef == null) {
            try {
                // Linking passes the bootstrap handle, a lookup of this class, a name and the
                // expected type; link checks that the site's target has exactly that type.
                cacheRef = CallSiteCache.keep(0, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", boot1()), null);
            } catch (LinkageError err) {
                // A linkage failure is stored, so later calls rethrow the same error rather than
                // trying to link again.
                cacheRef = CallSiteCache.keep(0, null, err);
            }
        }
        try {
            CallSite callSite = (CallSite) cacheRef.get();
            MethodHandle handle = callSite.getTarget();
            // invokeExact needs the static argument types to match the handle type exactly, which
            // is why the parameters are declared with the same types as boot1.
            handle.invokeExact(thisObject, event);
        } catch (Throwable t) {
            // Whatever the target throws is rethrown unchanged, checked exceptions included.
            throw CallSiteCache.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to the bootstrap method itself, shared by every other helper's
        // link step.
        CallSiteCache ref = CallSiteCache.cells.get(1);
        if (ref == null) {
            try {
                ref = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(
                        ServerConnectEventHandler.class, "", boot0()
                ), null);
            } catch (ReflectiveOperationException mt) {
                // Reflective lookup failures are turned into the matching LinkageError so they can
                // be stored and rethrown like any other linkage failure.
                ref = CallSiteCache.keep(1, null, CallSiteCache.failure(mt));
            } catch (LinkageError err) {
                ref = CallSiteCache.keep(1, null, err);
            }
        }
        return (MethodHandle) ref.get();
    }

    private static MethodType boot0() {
        Class<?>[] intList = new Class<?>[]{
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class,
        };
        // This is the standard bootstrap shape, which bootstrap above has.
        return MethodType.methodType(CallSite.class, intList);
        // methodType => (Handles.lookup, String, MethodType)CallSite
    }

    private static MethodType boot1() {
        Class<?>[] intList = new Class<?>[]{
                ServerConnectEventHandler.class,
                ServerConnectedEvent.class,
        };
        return MethodType.methodType(void.class, intList);
        // methodType => (ServerConnectEventHandler, ServerConnectedEvent)void
    }

    /**
     * Both getBungeeCore and getListenerBungeeCore use the type from boot3 but keep separate
     * slots, so each links its own call site.
     */
    private static ProxiedAPIPlayer getPlayer(BungeeCore core, UUID uniqueId) {
        CallSiteCache ref = CallSiteCache.cells.get(2);
        if (ref == null) {
            try {
                ref = CallSiteCache.keep(2, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", boot2()), null);
            } catch (LinkageError err) {
                ref = CallSiteCache.keep(2, null, err);
            }
        }
        try {
            CallSite callSite = (CallSite) ref.get();
            MethodHandle handle = callSite.getTarget();
            // The cast ahead of invokeExact fixes the call's return type, which has to match the
            // handle's return type.
            return (ProxiedAPIPlayer) handle.invokeExact(core, uniqueId);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static MethodType boot2() {
        Class<?>[] intList = new Class<?>[]{
                BungeeCore.class,
                UUID.class
        };
        return MethodType.methodType(ProxiedAPIPlayer.class, intList);
    }

    private static MethodType boot3() {
        Class<?>[] intList = new Class<?>[]{
                CloudBasedCore.class
        };
        return MethodType.methodType(BungeeCore.class, intList);
    }

    private static CloudBasedCore getCore() {
        CallSiteCache ref = CallSiteCache.cells.get(4);
        if (ref == null) {
            try {
                ref = CallSiteCache.keep(4, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", boot4()), null);
            } catch (LinkageError err) {
                ref = CallSiteCache.keep(4, null, err);
            }
        }
        try {
            CallSite callSite = (CallSite) ref.get();
            MethodHandle handle = callSite.getTarget();
            // No arguments are passed, so the handle's type must take no parameters and return
            // CloudBasedCore, as boot4 declares.
            return (CloudBasedCore) handle.invokeExact();
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static MethodType boot4() {
        Class<?>[] intList = new Class<?>[]{};
        return MethodType.methodType(CloudBasedCore.class, intList);
    }

    private static UUID getUniqueId(ProxiedPlayer player) {
        CallSiteCache ref = CallSiteCache.cells.get(5);
        if (ref == null) {
            try {
                ref = CallSiteCache.keep(5, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", boot5()), null);
            } catch (LinkageError err) {
                ref = CallSiteCache.keep(5, null, err);
            }
        }
        try {
            CallSite callSite = (CallSite) ref.get();
            MethodHandle handle = callSite.getTarget();
            return (UUID) handle.invokeExact(player);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static MethodType boot5() {
        Class<?>[] intList = new Class<?>[]{
                ProxiedPlayer.class
        };
        return MethodType.methodType(UUID.class, intList);
    }

    private static MethodType boot6() {
        Class<?>[] intList = new Class<?>[]{
                ServerConnectedEvent.class
        };
        return MethodType.methodType(ProxiedPlayer.class, intList);
    }

    private static MethodType boot7() {
        Class<?>[] intList = new Class<?>[]{
                ListenerProvider.class,
                Runnabled.class
        };
        return MethodType.methodType(void.class, intList);
    }

    private static BungeeCore getListenerBungeeCore(CloudBasedCore param) {
        CallSiteCache ref = CallSiteCache.cells.get(9);
        if (ref == null) {
            try {
                ref = CallSiteCache.keep(9, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", boot3()), null);
            } catch (LinkageError err) {
                ref = CallSiteCache.keep(9, null, err);
            }
        }
        try {
            CallSite callSite = (CallSite) ref.get();
            MethodHandle handle = callSite.getTarget();
            return (BungeeCore) handle.invokeExact(param);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Shares its type with getCore but links through its own slot.
     */
    private static CloudBasedCore getListenerCore() {
        CallSiteCache ref = CallSiteCache.cells.get(10);
        if (ref == null) {
            try {
                ref = CallSiteCache.keep(10, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", boot4()), null);
            } catch (LinkageError err) {
                ref = CallSiteCache.keep(10, null, err);
            }
        }
        try {
            CallSite callSite = (CallSite) ref.get();
            MethodHandle handle = callSite.getTarget();
            return (CloudBasedCore) handle.invokeExact();
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * The receiver comes first in the argument list, matching the layout of a virtual method
     * handle.
     */
    private static void handleProxied(ProxiedHandler thiz, ProxiedAPIPlayer player, ServerConnectedEvent event) {
        CallSiteCache ref = CallSiteCache.cells.get(11);
        if (ref == null) {
            try {
                ref = CallSiteCache.keep(11, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", boot9()), null);
            } catch (LinkageError err) {
                ref = CallSiteCache.keep(11, null, err);
            }
        }
        try {
            CallSite callSite = (CallSite) ref.get();
            MethodHandle handle = callSite.getTarget();
            handle.invokeExact(thiz, player, event);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static MethodType boot9() {
        Class<?>[] intList = new Class<?>[]{
                ProxiedHandler.class,
                ProxiedAPIPlayer.class,
                ServerConnectedEvent.class
        };
        return MethodType.methodType(void.class, intList);
    }

    private static ListenerProvider getListenerProvider(BungeeCore core) {
        CallSiteCache ref = CallSiteCache.cells.get(8);
        if (ref == null) {
            try {
                ref = CallSiteCache.keep(8, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", boot8()), null);
            } catch (LinkageError err) {
                ref = CallSiteCache.keep(8, null, err);
            }
        }
        try {
            CallSite callSite = (CallSite) ref.get();
            MethodHandle handle = callSite.getTarget();
            return (ListenerProvider) handle.invokeExact(core);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static MethodType boot8() {
        Class<?>[] intList = new Class<?>[]{
                BungeeCore.class
        };
        return MethodType.methodType(ListenerProvider.class, intList);
    }

    private static ProxiedPlayer getProxiedPlayer(ServerConnectedEvent event) {
        CallSiteCache ref = CallSiteCache.cells.get(6);
        if (ref == null) {
            try {
                ref = CallSiteCache.keep(6, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", boot6()), null);
            } catch (LinkageError err) {
                ref = CallSiteCache.keep(6, null, err);
            }
        }
        try {
            CallSite callSite = (CallSite) ref.get();
            MethodHandle handle = callSite.getTarget();
            return (ProxiedPlayer) handle.invokeExact(event);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Passes the callback to the listener provider; how many handlers it calls is decided by the
     * linked target.
     */
    private static void runTask(ListenerProvider thiz, Runnabled<net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler> runnabled) {
        CallSiteCache cacheRef = CallSiteCache.cells.get(7);
        if (cacheRef == null) {
            try {
                cacheRef = CallSiteCache.keep(7, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", boot7()), null);
            } catch (LinkageError err) {
                cacheRef = CallSiteCache.keep(7, null, err);
            }
        }
        try {
            CallSite callSite = (CallSite) cacheRef.get();
            MethodHandle handle = callSite.getTarget();
            handle.invokeExact(thiz, runnabled);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static BungeeCore getBungeeCore(CloudBasedCore param) {
        CallSiteCache ref = CallSiteCache.cells.get(3);
        if (ref == null) {
            try {
                ref = CallSiteCache.keep(3, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", boot3()), null);
            } catch (LinkageError err) {
                ref = CallSiteCache.keep(3, null, err);
            }
        }
        try {
            CallSite callSite = (CallSite) ref.get();
            MethodHandle handle = callSite.getTarget();
            return (BungeeCore) handle.invokeExact(param);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Holds one call site, handle or stored error per slot index. The array has twelve cells, one
     * for each slot id from 0 to 11 used above.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int id, Object value, LinkageError error) {
            // compareAndSet only writes into an empty cell, so when threads race the first stored
            // entry wins and all of them read it back.
            cells.compareAndSet(id, null, new CallSiteCache(value, error));
            return cells.get(id);
        }

        Object get() {
            // A stored error is thrown on every access, so a failed link fails the same way each
            // time.
            if (error != null) throw error;
            return value;
        }

        static Object link(MethodHandle target, Object... args) {
            try {
                // The arguments are the lookup, name and method type; args[2] must be the expected
                // MethodType for the check below.
                Object result = target.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // Guards against a call site whose target type differs from the requested one,
                // which would otherwise fail later inside invokeExact.
                if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle target, Object... args) {
            try {
                // Requires at least two parameters with a Lookup first, the usual leading
                // bootstrap arguments.
                if (target.type().parameterCount() < 2 || target.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // The identity handle on args[2] as a class checks that the bootstrap result can
                // be used as that type.
                return MethodHandles.identity((Class<?>) args[2]).invoke(target.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException mt) {
            // If the reflective exception already wraps a LinkageError, that error is reused as
            // is.
            if (mt.getCause() instanceof LinkageError) return (LinkageError) mt.getCause();
            LinkageError err = new IncompatibleClassChangeError(mt.getMessage());
            if (mt instanceof IllegalAccessException) err = new IllegalAccessError(mt.getMessage());
            if (mt instanceof NoSuchMethodException) err = new NoSuchMethodError(mt.getMessage());
            if (mt instanceof NoSuchFieldException) err = new NoSuchFieldError(mt.getMessage());
            // The cause is kept, falling back to the reflective exception itself when it has none.
            err.initCause(mt.getCause() == null ? mt : mt.getCause());
            return err;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // The unchecked generic cast lets any Throwable escape without wrapping; the
            // RuntimeException return type only lets callers write throw pass(t).
            throw (T) t;
        }
    }
}
