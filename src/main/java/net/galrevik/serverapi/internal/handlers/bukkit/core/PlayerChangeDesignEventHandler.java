/*
 * Handles a PlayerChangeDesignEvent through indirect calls that follow the argument types: it gets
 * a CloudBasedCore, maps it to a BukkitCore, obtains a ListenerProvider from that, and hands the
 * provider a callback which, for each BukkitHandler it receives, invokes a three-argument target
 * with that handler, the event's BukkitAPIPlayer and the event. Each call goes through a static
 * helper that links a CallSite once via the bootstrap method and caches it in Linkage.cells under
 * that helper's own index. The bootstrap method resolves the target member from a spec string that
 * the static initializer builds from Base64, XOR and cipher decoding. Initialization order
 * matters, because each table is indexed by the one built before it.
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
import net.galrevik.serverapi.internal.events.bukkit.impl.PlayerChangeDesignEvent;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.Runnabled;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;

/**
 * Bukkit listener whose two handleEvent entry points both end in indirect calls, so the actual
 * targets are fixed by callSiteSpecs rather than by any method named here.
 */
public class PlayerChangeDesignEventHandler extends BukkitEventHandler {

    /**
     * Field types for getter and setter call sites, picked by the numeric index in a spec's third
     * field; allocated with constants[0] = 0 slots.
     */
    private static Class[] callSiteTypes;
    /**
     * Index table that the other initializers and decoders read in place of literal ints, e.g.
     * constants[6] = 7 and constants[7] = 6, so every array access must be read through it.
     */
    private static int[] constants;
    /**
     * Seven call-site specs, each a separator-joined record of owner class, member name,
     * descriptor or type index, and kind marker; the bootstrap method selects one by the number
     * parsed from its invokedName.
     */
    private static String[] callSiteSpecs;
    /**
     * Eight decoded strings: slot 0 is the field separator used to split specs, and slots 1 to 7
     * are copied into callSiteSpecs.
     */
    private static String[] encodedStrings;

    static {
        // Must run first, since both later initializers read array sizes and slot indices from
        // constants.
        initConstants();
        initEncodedStrings();
        // Runs after initEncodedStrings because it only copies references out of encodedStrings;
        // reversed, it would copy nulls or fail on the unassigned array.
        initCallSiteSpecs();
    }

    /**
     * Evaluation order: getCloudCore, then asBukkitCore, then getListenerProvider;
     * getPlayer(event) runs only when the provider invokes the callback, once per invocation.
     */
    @EventHandler
    public void handleEvent(PlayerChangeDesignEvent event){
        // The lambda captures event, so each BukkitHandler passed to run receives the same event
        // together with a freshly resolved player.
        runOnProvider(getListenerProvider(asBukkitCore(getCloudCore())), run -> applyDesignChange(run, getPlayer(event), event));
    }

    /**
     * Generic dispatch path, which casts the event and hands this handler and the event to the
     * linked target in cell 7; any event of another type fails with ClassCastException before
     * linking.
     */
    @Override
    public void handleEvent(Event event) {
        handleChange(this, (PlayerChangeDesignEvent) event);
    }

    /**
     * Fills all eight slots: slots 0, 2 and 3 come from xorDecode, 1, 4 and 5 from decryptDesKey,
     * and 6 and 7 from decryptDesKeyPadded; a failed decryption leaves null in its slot.
     */
    private static void initEncodedStrings() {
        encodedStrings = new String[constants[8]];
        encodedStrings[constants[0]] = PlayerChangeDesignEventHandler.xorDecode("", "");
        encodedStrings[constants[1]] = PlayerChangeDesignEventHandler.decryptDesKey("", "");
        encodedStrings[constants[3]] = PlayerChangeDesignEventHandler.xorDecode("", "");
        encodedStrings[constants[2]] = PlayerChangeDesignEventHandler.xorDecode("", "");
        encodedStrings[constants[4]] = PlayerChangeDesignEventHandler.decryptDesKey("", "");
        encodedStrings[constants[5]] = PlayerChangeDesignEventHandler.decryptDesKey("", "");
        encodedStrings[constants[7]] = PlayerChangeDesignEventHandler.decryptDesKeyPadded("", "");
        encodedStrings[constants[6]] = PlayerChangeDesignEventHandler.decryptDesKeyPadded("", "");
    }

    /**
     * Maps spec slots to decoded strings through the index table: spec 0 takes string 3, spec 1
     * string 5, spec 2 string 6, spec 3 string 7, spec 4 string 1, spec 5 string 4 and spec 6
     * string 2; string 0 is kept aside as the separator.
     */
    private static void initCallSiteSpecs() {
        callSiteSpecs = new String[constants[6]];
        callSiteSpecs[constants[4]] = encodedStrings[constants[1]];
        callSiteSpecs[constants[7]] = encodedStrings[constants[3]];
        callSiteSpecs[constants[0]] = encodedStrings[constants[2]];
        callSiteSpecs[constants[5]] = encodedStrings[constants[4]];
        callSiteSpecs[constants[1]] = encodedStrings[constants[5]];
        callSiteSpecs[constants[3]] = encodedStrings[constants[7]];
        callSiteSpecs[constants[2]] = encodedStrings[constants[6]];

        callSiteTypes = new Class[constants[0]];
    }

    private static void initConstants() {
        constants = new int[9];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 3;
        constants[3] = 2;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 7;
        constants[7] = 6;
        constants[8] = 8;
    }

    /**
     * Hashes the key with MessageDigest and uses the whole digest as the key bytes, so the key
     * length matches the digest length; any failure prints the stack trace and returns null rather
     * than throwing.
     */
    private static String decryptDesKey(String encodedData, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            // constants[3] is 2, which is Cipher.DECRYPT_MODE.
            cipher.init(constants[3], secretKey);
            // The encoded data must be valid Base64; otherwise the decoder throws
            // IllegalArgumentException, which the catch turns into a null result.
            byte[] encryptedBytes = Base64.getDecoder().decode(encodedData.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as decryptDesKey, except that the digest is cut to 8 bytes (constants[8]) so it fits
     * the fixed DES key size, and the cipher is DES.
     */
    private static String decryptDesKeyPadded(String encodedData, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf keeps the first 8 digest bytes; a longer digest passed unchanged would
            // make DES key initialization fail.
            byte[] desKeyBytes = Arrays.copyOf(keyBytes, constants[8]);
            SecretKeySpec secretKey = new SecretKeySpec(desKeyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[3], secretKey);
            byte[] encryptedBytes = Base64.getDecoder().decode(encodedData.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Resolves a call site from its spec: owner class, member name, a kind marker and a descriptor or type index.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String invokedName,
        MethodType invokedType)
        throws NoSuchMethodException, IllegalAccessException {
        try {
            // String.split treats the separator as a regular expression, so separator characters
            // with regex meaning change how specs are split.
            String[] callSiteInfo = callSiteSpecs[Integer.parseInt(invokedName)].split(
                PlayerChangeDesignEventHandler.encodedStrings[constants[0]]);
            Class<?> callerClass = Class.forName(callSiteInfo[constants[0]]);
            String name = callSiteInfo[constants[1]];
            MethodHandle methodHandle = null;
            // Only the marker's length carries meaning, e.g. a 2-character marker gives a virtual
            // method, 3 an instance getter and 6 the final else branch, a static setter.
            int kind = callSiteInfo[constants[2]].length();
            // Lengths 0 to 2 name methods resolved from the descriptor in field 2, with length 2
            // virtual and lengths 0 and 1 static; longer markers name fields.
            if ( kind <= constants[3]) {
                MethodType mType = MethodType.fromMethodDescriptorString(
                        callSiteInfo[constants[3]],
                        PlayerChangeDesignEventHandler.class.getClassLoader());
                if (kind == constants[3]) {
                    methodHandle = caller.findVirtual(callerClass, name, mType);
                } else {
                    methodHandle = caller.findStatic(callerClass, name, mType);
                }
            } else {
                // For field kinds, field 2 holds an integer index into callSiteTypes instead of a
                // descriptor.
                Class<?> fType = callSiteTypes[Integer.parseInt(callSiteInfo[constants[3]])];
                if (kind == constants[2]) {
                    methodHandle = caller.findGetter(callerClass, name, fType);
                } else if (kind == constants[4]) {
                    methodHandle = caller.findStaticGetter(callerClass, name, fType);
                } else if (kind == constants[5]) {
                    methodHandle = caller.findSetter(callerClass, name, fType);
                } else {
                    methodHandle = caller.findStaticSetter(callerClass, name, fType);
                }
            }
            // A ConstantCallSite fixes the target for good, which is why each helper can cache the
            // site after linking it once.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // Any resolution failure is printed and turned into a null return; Linkage.site then
            // rejects the null as not a CallSite.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the data to UTF-8 text, then XORs each char with the key char at the same
     * position modulo the key length, e.g. with a 3-char key the fifth char (index 4) uses key
     * char 1; an empty key with non-empty data throws ArithmeticException from the modulo.
     */
    private static String xorDecode(String encodedData, String key) {
        encodedData = new String(Base64.getDecoder().decode(encodedData.getBytes(StandardCharsets.UTF_8)),
            StandardCharsets.UTF_8);
        StringBuilder decodedString = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];

        for (char inputChar : encodedData.toCharArray()) {
            decodedString.append((char)(inputChar ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(decodedString);
    }

    /**
     * Uses cell 0; invokeExact needs the target type to be exactly (ListenerProvider,
     * Runnabled)void, which Linkage.site has checked against runOnProviderType.
     */
    private static void runOnProvider(ListenerProvider listenerProvider, Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> run){
        Linkage link = Linkage.cells.get(0);
        if (link == null) {
            try {
                // If two threads link at once, keep stores only the first Linkage, and both then
                // use that winning site.
                link = Linkage.keep(0, Linkage.site(PlayerChangeDesignEventHandler.bootstrapHandle(), MethodHandles.lookup(),
                    "", runOnProviderType()), null);
            } catch (LinkageError e) {
                // The linkage error is cached as well, so every later call rethrows the same error
                // from get() without trying to link again.
                link = Linkage.keep(0, null, e);
            }
        }
        try {
            ((CallSite)link.get()).getTarget().invokeExact(listenerProvider, run);
        } catch (Throwable throwable) {
            // Rethrows whatever the target threw, checked exceptions included, unchanged and
            // unwrapped.
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType runOnProviderType() {
        Class<?>[] runOnProviderTypeArray = new Class[]{
                ListenerProvider.class, Runnabled.class
        };
        MethodType runOnProviderType = MethodType.methodType(void.class, runOnProviderTypeArray);
        return runOnProviderType;
    }

    /**
     * Uses cell 1 to cache the handle to this class's static bootstrap method; the other helpers
     * pass it to Linkage.site on their first call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage link = Linkage.cells.get(1);
        if (link == null) {
            try {
                link = Linkage.keep(1, MethodHandles.lookup().findStatic(
                        PlayerChangeDesignEventHandler.class,
                        "",
                        bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective failures are turned into the matching LinkageError so they can be
                // cached and rethrown like linkage errors.
                link = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                link = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) link.get();
    }

    /**
     * Fixes the bootstrap signature (Lookup, String, MethodType)CallSite, which is the shape that
     * Linkage.site calls it with.
     */
    private static MethodType bootstrapType() {
        Class<?>[] bootstrapTypes = new Class[]{
            MethodHandles.Lookup.class,
            String.class,
            MethodType.class
        };
        MethodType type = MethodType.methodType(CallSite.class, bootstrapTypes);
        return type;
    }

    /**
     * Uses cell 2; the site must have type (BukkitCore)ListenerProvider for invokeExact together
     * with the cast to succeed.
     */
    private static ListenerProvider getListenerProvider(BukkitCore bukkitCore){
        Linkage link = Linkage.cells.get(2);
        if (link == null) {
            try {
                link = Linkage.keep(2, Linkage.site(PlayerChangeDesignEventHandler.bootstrapHandle(), MethodHandles.lookup(),
                    "", getListenerProviderType()), null);
            } catch (LinkageError e) {
                link = Linkage.keep(2, null, e);
            }
        }
        try {
            return (ListenerProvider) ((CallSite) link.get()).getTarget().invokeExact(bukkitCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getListenerProviderType() {
        Class<?>[] getListenerProviderTypeArray = new Class[]{BukkitCore.class};
        MethodType getListenerProviderType = MethodType.methodType(ListenerProvider.class, getListenerProviderTypeArray);
        return getListenerProviderType;
    }

    /**
     * Uses cell 6, with target type (PlayerChangeDesignEvent)BukkitAPIPlayer.
     */
    private static BukkitAPIPlayer getPlayer(PlayerChangeDesignEvent event){
        Linkage link = Linkage.cells.get(6);
        if (link == null) {
            try {
                link = Linkage.keep(6, Linkage.site(PlayerChangeDesignEventHandler.bootstrapHandle(), MethodHandles.lookup(),
                    "", getPlayerType()), null);
            } catch (LinkageError e) {
                link = Linkage.keep(6, null, e);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) link.get()).getTarget().invokeExact(event);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getPlayerType() {
        Class<?>[] getPlayerTypeArray = new Class[]{
            PlayerChangeDesignEvent.class
        };
        MethodType getPlayerType = MethodType.methodType(BukkitAPIPlayer.class, getPlayerTypeArray);
        return getPlayerType;
    }

    /**
     * Uses cell 3, with target type (CloudBasedCore)BukkitCore.
     */
    private static BukkitCore asBukkitCore(CloudBasedCore cloudBasedCore){
        Linkage link = Linkage.cells.get(3);
        if (link == null) {
            try {
                link = Linkage.keep(3, Linkage.site(PlayerChangeDesignEventHandler.bootstrapHandle(), MethodHandles.lookup(),
                    "", asBukkitCoreType()), null);
            } catch (LinkageError e) {
                link = Linkage.keep(3, null, e);
            }
        }
        try {
            return (BukkitCore) ((CallSite) link.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType asBukkitCoreType(){
        Class<?>[] asBukkitCoreTypeArray = new Class[]{CloudBasedCore.class};
        MethodType asBukkitCoreType = MethodType.methodType(BukkitCore.class, asBukkitCoreTypeArray);
        return asBukkitCoreType;
    }

    /**
     * Uses cell 4, with a target that takes no arguments and returns a CloudBasedCore.
     */
    private static CloudBasedCore getCloudCore(){
        Linkage link = Linkage.cells.get(4);
        if (link == null) {
            try {
                link = Linkage.keep(4, Linkage.site(PlayerChangeDesignEventHandler.bootstrapHandle(), MethodHandles.lookup(),
                    "", getCoreType()), null);
            } catch (LinkageError e) {
                link = Linkage.keep(4, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getCoreType(){
        Class<?>[] getCoreType = new Class[]{};
        MethodType getCoreTypeType = MethodType.methodType(CloudBasedCore.class, getCoreType);
        return getCoreTypeType;
    }

    /**
     * Uses cell 5, with target type (BukkitHandler, BukkitAPIPlayer, PlayerChangeDesignEvent)void;
     * it is invoked once for each handler the provider passes to the callback.
     */
    private static void applyDesignChange(BukkitHandler bukkitHandler, BukkitAPIPlayer player, PlayerChangeDesignEvent event){
        Linkage link = Linkage.cells.get(5);
        if (link == null) {
            try {
                link = Linkage.keep(5, Linkage.site(PlayerChangeDesignEventHandler.bootstrapHandle(), MethodHandles.lookup(),
                    "", applyDesignChangeType()), null);
            } catch (LinkageError e) {
                link = Linkage.keep(5, null, e);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(bukkitHandler, player, event);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType applyDesignChangeType(){
        Class<?>[] applyChangeArray = new Class[]{BukkitHandler.class, BukkitAPIPlayer.class, PlayerChangeDesignEvent.class};
        MethodType applyChangeDesignType = MethodType.methodType(void.class, applyChangeArray);
        return applyChangeDesignType;
    }

    /**
     * Uses cell 7 and is reached only from handleEvent(Event); the handler instance is passed
     * explicitly because this helper is static.
     */
    private static void handleChange(PlayerChangeDesignEventHandler handler, PlayerChangeDesignEvent event){
        Linkage link = Linkage.cells.get(7);
        if (link == null) {
            try {
                link = Linkage.keep(7, Linkage.site(PlayerChangeDesignEventHandler.bootstrapHandle(), MethodHandles.lookup(),
                    "", handleChangeType()), null);
            } catch (LinkageError e) {
                link = Linkage.keep(7, null, e);
            }
        }

        try {
            ((CallSite) link.get()).getTarget().invokeExact(handler, event);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType handleChangeType(){
        Class<?>[] applyChangeArray = new Class[]{PlayerChangeDesignEventHandler.class, PlayerChangeDesignEvent.class};
        MethodType applyChangeDesignType = MethodType.methodType(void.class, applyChangeArray);
        return applyChangeDesignType;
    }

    // Caches linked call sites (or the linkage error) per call-site index.
    private static final class Linkage {
        /**
         * Eight cells, one for each index 0 to 7 that the helpers use, and each index is written
         * at most once through compareAndSet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Returns whatever the cell holds after the attempt, which may be another thread's earlier
         * entry rather than the one built here.
         */
        static Linkage keep(int idx, Object value, LinkageError error) {
            cells.compareAndSet(idx, null, new Linkage(value, error));
            return cells.get(idx);
        }

        /**
         * A cached failure is thrown on every call, so a site that failed to link stays failed for
         * the life of the class.
         */
        Object get() {
            if (this.error != null) throw this.error;
            return this.value;
        }

        /**
         * Expects args in bootstrap order: lookup, name, then the expected MethodType at index 2.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // Rejects a site whose target type differs from the requested type, since
                // invokeExact at the caller would otherwise fail later with a less specific error.
                if (!(((CallSite) result).getTarget().type().equals(args[2]))) throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Calls a bootstrap that takes a Lookup first and at least two parameters, then passes its
         * result through identity on the Class in args[2], which casts the value to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if ((bootstrap.type().parameterCount() < 2) ||
                    (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class))
                    throw new BootstrapMethodError();
                return MethodHandles
                    .identity((Class<?>) args[2])
                    .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as it is; otherwise the later
         * instanceof checks override the default, e.g. NoSuchMethodException becomes
         * NoSuchMethodError with the original exception, or its cause, attached.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            error.initCause((e.getCause() == null) ? e : e.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // T is inferred as RuntimeException at the call sites, so the compiler asks for no
            // throws clause; the declared return type only lets callers write throw for flow
            // analysis, since this line always throws.
            throw (T) t;
        }
    }
}
