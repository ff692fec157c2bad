/*
 * Listens for cloud service start and unregister events and, when the service passes a boolean
 * check, walks a collection of players and hands each matching lobby player to a join or quit
 * handler. None of these steps is a direct call: each private wrapper invokes a method handle
 * fetched from a lazily filled cell, and the handle comes from the bootstrap method, which
 * resolves a member description taken from callNames. The static initializer must fill ints, then
 * strings, then callNames, because each table is read through the one before it. Link results and
 * link errors are stored once per cell in Linkage.cells and reused on later calls.
 */
package net.galrevik.games.oldlobby;

import eu.thesimplecloud.api.event.service.CloudServiceStartedEvent;
import eu.thesimplecloud.api.event.service.CloudServiceUnregisteredEvent;
import eu.thesimplecloud.api.service.ICloudService;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.UUID;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.serverapi.handler.listeners.cloud.CloudHandler;

import org.bukkit.entity.Player;

/**
 * A CloudHandler whose two overridden callbacks drive everything; the remaining members are static
 * support for resolving and invoking the steps of those callbacks.
 */
public class CloudListeners extends CloudHandler {

    /**
     * Index table filled by initInts; most array indices in the class go through it, and the
     * mapping is not the identity, so ints[3] is 2 while ints[2] is 3.
     */
    private static int[] ints;
    /**
     * Decoded text table of ten entries; entry 0 is the separator bootstrap splits on, and entries
     * 1 to 9 are copied into callNames.
     */
    private static String[] strings;
    /**
     * Field types that bootstrap selects for getter and setter members, indexed by the number held
     * in part 2 of a callNames entry.
     */
    private static Class[] bootstrapClasses;
    /**
     * Member descriptions, one per slot, read by bootstrap at the index it receives as its name
     * argument.
     */
    private static String[] callNames;
    static {
        // Order matters: initStrings indexes through ints and initCallNames reads both ints and
        // strings, so calling them in another order would dereference a null array.
        initInts();
        initStrings();
        initCallNames();
    }

    @Override
    public void onCloudServiceStarted(CloudServiceStartedEvent eventObj) {
        // The event is first turned into an ICloudService through its own handle, then passed to
        // the boolean check; a false result ends the callback with no player handled.
        if (!checkServiceOnStart(toCloudService(eventObj))) {
            return;
        }
        // Each element is cast to Player, mapped to a UUID, looked up together with the OldLobby
        // value, cast to LobbyPlayer and passed to handleJoin; a failed cast inside the lambda
        // propagates out of the listener through forEachPlayerOnStart.
        forEachPlayerOnStart(getPlayersOnStart(), (Object obj) -> handleJoin((LobbyPlayer) getPlayerOnStart(getLobbyOnStart(), getUuidOnStart((Player) obj))));
    }

    @Override
    public void onCloudServiceUnregistered(CloudServiceUnregisteredEvent eventObj) {
        if (!checkServiceOnUnregister(toCloudService(eventObj))) {
            return;
        }
        // Same chain as the start callback, but every step uses the unregister handles in cells 9
        // to 16 and the chain ends in handleQuit.
        forEachPlayerOnUnregister(getPlayersOnUnregister(), (Object obj) -> handleQuit((LobbyPlayer) getPlayerOnUnregister(getLobbyOnUnregister(), getUuidOnUnregister((Player) obj))));
    }

    // Resolves the member encoded in callNames[index] to a method or field handle.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument is parsed as an index into callNames and that entry is split on
            // strings[0]; for example index 3 selects callNames[3], which initCallNames set to
            // strings[9].
            String[] parts = callNames[Integer.parseInt(index)].split(strings[ints[0]]);
            // Part 0 names the owning class, part 1 the member, part 2 holds a descriptor or a
            // class index, and only the length of part 3 matters, choosing the kind of handle.
            Class<?> owner = Class.forName(parts[ints[0]]);
            String name = parts[ints[1]];
            MethodHandle handle = null;
            int kind = parts[ints[2]].length();
            // Marker lengths 0 to 2 mean methods: part 2 is parsed as a JVM method descriptor with
            // this class's loader, length 2 giving a virtual lookup and 0 or 1 a static one.
            if (kind <= ints[3]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[3]], CloudListeners.class.getClassLoader());
                if (kind == ints[3]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // Longer markers mean fields: length 3 is an instance getter, 4 a static getter, 5
                // an instance setter, and anything above 5 a static setter.
                Class fieldType = bootstrapClasses[Integer.parseInt(parts[ints[3]])];
                if (kind == ints[2]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == ints[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == ints[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }

            // A ConstantCallSite never changes its target, which is what lets each Site accessor
            // cache its call site once and reuse it.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            // Failures are printed and null is returned; Linkage.link then rejects the null as not
            // being a CallSite, so callers see a BootstrapMethodError rather than a null handle.
            ex.printStackTrace();

            return null;
        }
    }

    /**
     * invokeExact requires the call's static type to match the handle type exactly, so the cast on
     * the result is needed, and anything the target throws, checked or not, is rethrown unwrapped
     * by pass.
     */
    private static boolean checkServiceOnStart(ICloudService cloudService) {
        try {
            return (boolean) checkServiceOnStartSite().invokeExact(cloudService);
        } catch (Throwable thrown) {
            // pass never returns normally; the throw keyword is there only so the method compiles
            // without a return.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Overloaded with the unregister variant; the parameter type decides whether cell 2 or cell 10
     * supplies the handle.
     */
    private static ICloudService toCloudService(CloudServiceStartedEvent event) {
        try {
            return (ICloudService) toCloudServiceOnStartSite().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The handle has type (Collection, Consumer)void; which elements the action sees and in what
     * order is decided by the linked target.
     */
    private static void forEachPlayerOnStart(Collection<?> collection, Consumer<?> action) {
        try {
            forEachPlayerOnStartSite().invokeExact(collection, action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes no arguments; the collection comes entirely from whatever static member cell 4
     * resolves to.
     */
    private static Collection<?> getPlayersOnStart() {
        try {
            return (Collection<?>) getPlayersOnStartSite().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void handleJoin(LobbyPlayer player) {
        try {
            handleJoinSite().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Returns AbstractGamePlayer, so the lambda in the start callback must cast the result to
     * LobbyPlayer before handleJoin.
     */
    private static AbstractGamePlayer getPlayerOnStart(OldLobby oldLobby, UUID uuid) {
        try {
            return (AbstractGamePlayer) getPlayerOnStartSite().invokeExact(oldLobby, uuid);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static OldLobby getLobbyOnStart() {
        try {
            return (OldLobby) getLobbyOnStartSite().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static UUID getUuidOnStart(Player p) {
        try {
            return (UUID) getUuidOnStartSite().invokeExact(p);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean checkServiceOnUnregister(ICloudService cloudService) {
        try {
            return (boolean) checkServiceOnUnregisterSite().invokeExact(cloudService);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ICloudService toCloudService(CloudServiceUnregisteredEvent event) {
        try {
            return (ICloudService) toCloudServiceOnUnregisterSite().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void forEachPlayerOnUnregister(Collection<?> collection, Consumer<?> action) {
        try {
            forEachPlayerOnUnregisterSite().invokeExact(collection, action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Collection<?> getPlayersOnUnregister() {
        try {
            return (Collection<?>) getPlayersOnUnregisterSite().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void handleQuit(LobbyPlayer player) {
        try {
            handleQuitSite().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static AbstractGamePlayer getPlayerOnUnregister(OldLobby oldLobby, UUID uuid) {
        try {
            return (AbstractGamePlayer) getPlayerOnUnregisterSite().invokeExact(oldLobby, uuid);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static OldLobby getLobbyOnUnregister() {
        try {
            return (OldLobby) getLobbyOnUnregisterSite().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static UUID getUuidOnUnregister(Player p) {
        try {
            return (UUID) getUuidOnUnregisterSite().invokeExact(p);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Each Site accessor follows one pattern: read its cell, link on first use, store the CallSite
     * or the LinkageError, and return the current target; a stored error is rethrown on every
     * later call, so a failed link is never retried.
     */
    private static MethodHandle checkServiceOnStartSite() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The lookup, name and requested MethodType are the three bootstrap arguments, and
                // link checks that the returned target has exactly this type.
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(boolean.class, ICloudService.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, (Object) null, error);
            }
        }
        // If another thread stored its result first, keep returns that stored result, so all
        // callers share one call site per cell.
        return ((CallSite) linked.get()).getTarget();
    }

    /**
     * Cell 1 holds the bootstrap handle itself rather than a call site, and every other accessor
     * calls this method before linking.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The requested type (Lookup, String, MethodType)CallSite matches the signature of
                // bootstrap.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CloudListeners.class, "", MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class)), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are converted into matching LinkageError subclasses so the
                // cell can store them like any other link error.
                linked = Linkage.keep(1, (Object) null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, (Object) null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodHandle toCloudServiceOnStartSite() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(ICloudService.class, CloudServiceStartedEvent.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, (Object) null, error);
            }
        }
        return ((CallSite) linked.get()).getTarget();
    }

    private static MethodHandle forEachPlayerOnStartSite() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                // Cells 3 and 11 request the same type but are kept separate, each linking and
                // caching its own call site.
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, Collection.class, Consumer.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, (Object) null, error);
            }
        }
        return ((CallSite) linked.get()).getTarget();
    }

    private static MethodHandle getPlayersOnStartSite() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Collection.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, (Object) null, error);
            }
        }
        return ((CallSite) linked.get()).getTarget();
    }

    private static MethodHandle handleJoinSite() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, LobbyPlayer.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, (Object) null, error);
            }
        }
        return ((CallSite) linked.get()).getTarget();
    }

    private static MethodHandle getPlayerOnStartSite() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                // Cells 6 and 14 share this type; each links independently, so a failure in one
                // does not affect the other.
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(AbstractGamePlayer.class, OldLobby.class, UUID.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, (Object) null, error);
            }
        }
        return ((CallSite) linked.get()).getTarget();
    }

    private static MethodHandle getLobbyOnStartSite() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(OldLobby.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, (Object) null, error);
            }
        }
        return ((CallSite) linked.get()).getTarget();
    }

    private static MethodHandle getUuidOnStartSite() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(UUID.class, Player.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, (Object) null, error);
            }
        }
        return ((CallSite) linked.get()).getTarget();
    }

    private static MethodHandle checkServiceOnUnregisterSite() {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(boolean.class, ICloudService.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, (Object) null, error);
            }
        }
        return ((CallSite) linked.get()).getTarget();
    }

    private static MethodHandle toCloudServiceOnUnregisterSite() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(ICloudService.class, CloudServiceUnregisteredEvent.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, (Object) null, error);
            }
        }
        return ((CallSite) linked.get()).getTarget();
    }

    private static MethodHandle forEachPlayerOnUnregisterSite() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, Collection.class, Consumer.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, (Object) null, error);
            }
        }
        return ((CallSite) linked.get()).getTarget();
    }

    private static MethodHandle getPlayersOnUnregisterSite() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Collection.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, (Object) null, error);
            }
        }
        return ((CallSite) linked.get()).getTarget();
    }

    private static MethodHandle handleQuitSite() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, LobbyPlayer.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, (Object) null, error);
            }
        }
        return ((CallSite) linked.get()).getTarget();
    }

    private static MethodHandle getPlayerOnUnregisterSite() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(AbstractGamePlayer.class, OldLobby.class, UUID.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, (Object) null, error);
            }
        }
        return ((CallSite) linked.get()).getTarget();
    }

    private static MethodHandle getLobbyOnUnregisterSite() {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(OldLobby.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, (Object) null, error);
            }
        }
        return ((CallSite) linked.get()).getTarget();
    }

    private static MethodHandle getUuidOnUnregisterSite() {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                // Cell 16 is the last of the 17 slots allocated in Linkage.cells.
                linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(UUID.class, Player.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, (Object) null, error);
            }
        }
        return ((CallSite) linked.get()).getTarget();
    }

    private static void initCallNames() {
        // Nine slots, indices 0 to 8 reached through ints; strings[0] is not copied because
        // bootstrap uses it as the separator.
        callNames = new String[ints[6]];
        // ints[7] is 6 and ints[1] is 1, so this line stores strings[1] into callNames[6].
        callNames[ints[7]] = strings[ints[1]];
        callNames[ints[1]] = strings[ints[3]];
        callNames[ints[8]] = strings[ints[2]];
        callNames[ints[0]] = strings[ints[4]];
        callNames[ints[5]] = strings[ints[5]];
        callNames[ints[3]] = strings[ints[7]];
        callNames[ints[9]] = strings[ints[9]];
        callNames[ints[4]] = strings[ints[8]];
        callNames[ints[2]] = strings[ints[6]];
        bootstrapClasses = new Class[ints[0]];
    }

    private static void initStrings() {
        // Ten slots, each decoded by one of three schemes; a failure in decryptDes or
        // decryptCipher leaves null in that slot instead of stopping class initialization.
        strings = new String[ints[10]];
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptXor("", "");
        strings[ints[3]] = decryptXor("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[4]] = decryptCipher("", "");
        strings[ints[5]] = decryptXor("", "");
        strings[ints[7]] = decryptCipher("", "");
        strings[ints[9]] = decryptCipher("", "");
        strings[ints[8]] = decryptCipher("", "");
        strings[ints[6]] = decryptXor("", "");
    }

    /**
     * Hashes the second argument, keeps the first eight bytes (ints[8] is 8) because DES keys are
     * eight bytes long, and decrypts the Base64-decoded first argument as UTF-8 text.
     */
    private static String decryptDes(String h, String string) {
        try {
            String h2 = string;
            byte[] bytes = MessageDigest.getInstance("").digest(h2.getBytes(StandardCharsets.UTF_8));
            byte[] array = Arrays.copyOf(bytes, ints[8]);
            SecretKeySpec key = new SecretKeySpec(array, "DES");
            Cipher des = Cipher.getInstance("DES");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(ints[3], key);
            Base64.Decoder decoder = Base64.getDecoder();
            byte[] dvalue = decoder.decode(h.getBytes(StandardCharsets.UTF_8));
            byte[] end = des.doFinal(dvalue);

            return new String(end, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // The exception is printed and swallowed, so the caller receives null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike decryptDes, the whole digest becomes the key with no truncation, and the cipher is
     * likewise opened in decrypt mode through ints[3].
     */
    private static String decryptCipher(String h, String string) {
        try {
            java.lang.String res = string;
            java.security.MessageDigest instance = MessageDigest.getInstance("");
            byte[] digest = instance.digest(res.getBytes(StandardCharsets.UTF_8));
            javax.crypto.spec.SecretKeySpec key = new SecretKeySpec(digest, "");
            javax.crypto.Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], key);
            java.util.Base64.Decoder decoder = Base64.getDecoder();
            byte[] enc = decoder.decode(h.getBytes(StandardCharsets.UTF_8));
            byte[] result = cipher.doFinal(enc);
            return new String(result, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input into UTF-8 text, then XORs each char with the key chars in turn,
     * wrapping around; with a three-char key the fourth text char uses key char 0 again.
     */
    private static String decryptXor(String str, String key) {
        str = new String(java.util.Base64.getDecoder().decode(str.getBytes(java.nio.charset.StandardCharsets.UTF_8)),
                java.nio.charset.StandardCharsets.UTF_8);
        java.lang.StringBuilder sb = new java.lang.StringBuilder();
        char[] keyChars = key.toCharArray();
        // ints[0] is 0, so the key cycle starts at its first char; the XOR works on UTF-16 chars,
        // not on bytes.
        int k = ints[0];
        for (char c : str.toCharArray()) {
            sb.append((char) (c ^ keyChars[k % keyChars.length]));
            k++;
        }
        return String.valueOf(sb);
    }

    /**
     * Eleven literal values; every later index lookup depends on this exact slot-to-value mapping,
     * so changing one value moves entries in strings and callNames.
     */
    private static void initInts() {
        ints = new int[11];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 3;
        ints[3] = 2;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 9;
        ints[7] = 6;
        ints[8] = 8;
        ints[9] = 7;
        ints[10] = 10;
    }

    // Once-per-cell cache of a linked call site or handle, or of the error raised while linking it.
    private static final class Linkage {
        /**
         * value holds the linked object; a non-null error takes precedence over it in get.
         */
        final java.lang.Object value;
        final java.lang.LinkageError error;
    
        Linkage(java.lang.Object value, java.lang.LinkageError error) {
            this.value = value;
            this.error = error;
        }
    
        /**
         * compareAndSet writes only while the cell is still null, so the first stored result wins
         * and a slower thread's result is discarded; reading the cell back returns the winner.
         */
        static Linkage keep(int cell, java.lang.Object value, java.lang.LinkageError failure) {
            cells.compareAndSet(cell, null, new Linkage(value, failure));
            return cells.get(cell);
        }
    
        java.lang.Object get() {
            if (error != null) {
                // The same LinkageError instance is rethrown on every call, keeping its original
                // stack trace.
                throw error;
            } else {
                return value;
            }
        }
    
        private static java.lang.Object link(java.lang.invoke.MethodHandle bootstrap, java.lang.Object... arguments) {
            try {
                // arguments[2] is the requested MethodType, which the check below compares with
                // the target type.
                java.lang.Object linkage = bootstrap.invokeWithArguments(arguments);
                if (!(linkage instanceof java.lang.invoke.CallSite)) {
                    throw new java.lang.ClassCastException();
                } else if (!((java.lang.invoke.CallSite)linkage).getTarget().type().equals(arguments[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                } else {
                    return linkage;
                }
            } catch (java.lang.Error failure) {
                // Errors pass through unchanged; any other throwable, including the
                // ClassCastException and WrongMethodTypeException just thrown, is wrapped in
                // BootstrapMethodError.
                throw failure;
            } catch (java.lang.Throwable failure) {
                throw new java.lang.BootstrapMethodError(failure);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and Lookup first, invokes it, then
         * passes the result through an identity handle for the class in arguments[2], which checks
         * and converts it to that type.
         */
        private static java.lang.Object constant(java.lang.invoke.MethodHandle bootstrap, java.lang.Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
                    throw new java.lang.BootstrapMethodError();
                return java.lang.invoke.MethodHandles.identity((java.lang.Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (java.lang.Error failure) {
                throw failure;
            } catch (java.lang.Throwable failure) {
                throw new java.lang.BootstrapMethodError(failure);
            }
        }

        /**
         * Maps IllegalAccessException to IllegalAccessError, NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError and anything else to
         * IncompatibleClassChangeError; a cause that is already a LinkageError is returned
         * unchanged.
         */
        private static java.lang.LinkageError failure(java.lang.ReflectiveOperationException failure) {
            if (failure.getCause() instanceof java.lang.LinkageError)
                return (java.lang.LinkageError) failure.getCause();
            java.lang.LinkageError error = new java.lang.IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof java.lang.IllegalAccessException)
                error = new java.lang.IllegalAccessError(failure.getMessage());
            if (failure instanceof java.lang.NoSuchMethodException)
                error = new java.lang.NoSuchMethodError(failure.getMessage());
            if (failure instanceof java.lang.NoSuchFieldException)
                error = new java.lang.NoSuchFieldError(failure.getMessage());
            // The new error keeps the original cause, or the exception itself when it has none.
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }
    
        /**
         * T is inferred as an unchecked type at the call sites, so checked throwables escape
         * without being declared; the method never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            throw (T) failure;
        }

        /**
         * Seventeen cells, one for each index 0 to 16 used by the Site accessors; a null cell
         * means that entry has not been linked yet.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<>(17);
    }
}
