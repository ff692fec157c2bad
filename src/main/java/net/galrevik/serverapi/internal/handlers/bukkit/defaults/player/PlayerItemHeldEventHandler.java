/*
 * Handles Bukkit's held-item change event by sending its work through lazily linked method-handle
 * call sites instead of direct calls. When the class loads, the static block fills an int constant
 * table, decodes a string table and copies it into a name table. Each name-table entry describes a
 * member that bootstrap resolves into a ConstantCallSite. Each private static helper owns one slot
 * of Linkage.cells, links its site on first use and then invokes the target with invokeExact. The
 * event method gets a BukkitAPIPlayer and a listener provider through these helpers, then gives
 * the provider a callback that forwards the event's two int values.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.Runnabled;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerItemHeldEvent;

public class PlayerItemHeldEventHandler extends BukkitHandler {
    /**
     * Field types for getter and setter links, indexed by the last part of a name-table entry;
     * initNames allocates it with length constantTable[0].
     */
    private static Class[] classTable;
    /**
     * Member descriptors read by bootstrap; each entry is split on stringTable[0] into a class
     * name, a member name, a kind marker whose length picks the lookup, and a method descriptor or
     * classTable index.
     */
    private static String[] nameTable;
    /**
     * Decoded strings, constantTable[12] of them; entry 0 is the separator bootstrap splits on,
     * and entries 1 to 11 are copied into nameTable in shuffled order.
     */
    private static String[] stringTable;
    /**
     * Small ints used as indexes and sizes throughout; it must be filled before anything else runs
     * because the decoders and the table sizing read it.
     */
    private static int[] constantTable;

    static {
        // Order matters: initStrings reads constantTable for its size and for decodeXor's start
        // index, and initNames copies out of stringTable, so each step needs the one before it.
        initConstants();
        initStrings();
        initNames();
    }

    @Override
    public void handleEvent(Event event) {
        // The cast makes any event that is not a PlayerItemHeldEvent fail with ClassCastException;
        // the real work goes through call site 0 with this handler and the event as arguments.
        callHandleEvent(this, (PlayerItemHeldEvent) event);
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8 text, then XORs each char with the key's
     * chars in turn, wrapping around the key.
     */
    private static String decodeXor(String string, String key) {
        final char[] chars = key.toCharArray();
        final StringBuilder result = new StringBuilder();
        // Starts at constantTable[0], which is 0, so the first input char pairs with the key's
        // first char; with a 3-char key the fourth input char uses index 3 % 3 = 0 again.
        int keyIndex = constantTable[0];
        for (char c : new String(
                        Base64.getDecoder()
                                .decode(
                                        string.getBytes(
                                                StandardCharsets.UTF_8)),
                        StandardCharsets.UTF_8)
                .toCharArray()) {
            result.append((char) (c ^ chars[keyIndex % chars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    /**
     * Hashes the key with the named digest and uses the whole hash as key material for the named
     * cipher, then decrypts the Base64 input and reads it as UTF-8 text.
     */
    private static String decryptCipher(String string, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // constantTable[3] is the length of a two-space string, so 2, the value of
            // Cipher.DECRYPT_MODE.
            cipher.init(constantTable[3], keySpec);
            return new String(
                    cipher.doFinal(
                                    Base64.getDecoder()
                                            .decode(
                                                    string.getBytes(
                                                            StandardCharsets
                                                                    .UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, from algorithm lookup to bad padding, is printed and gives a null entry
            // instead of stopping class initialisation.
            e.printStackTrace();
            return null;
        }
    }

    @EventHandler
    public void handleEvent(PlayerItemHeldEvent playerItemHeldEvent) {
        // The player wrapper is resolved now, from the event's player and that player's UUID, and
        // the callback below captures it.
        BukkitAPIPlayer handlePlayer =
                getBukkitAPIPlayer(
                        getBukkitCore(getCloudCore()),
                        getPlayerUuid(getPlayer(playerItemHeldEvent)));
        // Hands a callback to the provider; the two int values are read from the event only when
        // the callback runs, not at registration.
        registerListener(
                getListenerProvider(
                        getBukkitCoreFromCloud(getCloudCoreInstance())),
                blRun ->
                        handleHeld(
                                blRun,
                                handlePlayer,
                                getFirstSlot(playerItemHeldEvent),
                                getSecondSlot(playerItemHeldEvent),
                                playerItemHeldEvent));
    }

    /**
     * Same as decryptCipher but uses DES, with the digest cut to constantTable[8] bytes; 0x6B ^
     * 0x63 is 8, the key length DES takes.
     */
    private static String decryptDesTruncated(String string, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), constantTable[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(constantTable[3], keySpec);
            return new String(
                    des.doFinal(
                                    Base64.getDecoder()
                                            .decode(
                                                    string.getBytes(
                                                            StandardCharsets
                                                                    .UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // As in decryptCipher, a failure leaves a null string table entry rather than an
            // exception.
            e.printStackTrace();
            return null;
        }
    }

    // Resolves an indexed member reference from the name table into a constant call site.
    private static CallSite bootstrap(
            MethodHandles.Lookup lookup, String string, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        // The call-site name is a decimal index into nameTable, not a member name; a non-numeric
        // name throws NumberFormatException, which the catch below prints before returning null.
        try {
            // Parts are read through constantTable[0..3], which are 0, 1, 3 and 2, so part 0 is
            // the class, 1 the member name, 3 the type, and part 2 matters only for its length.
            String[] strings = nameTable[Integer.parseInt(string)].split(stringTable[constantTable[0]]);
            Class<?> clazz = Class.forName(strings[constantTable[0]]);
            String name = strings[constantTable[1]];
            // The length of part 2 picks the kind of handle: 2 means a virtual method and shorter
            // a static method; for fields 3 is a getter, 4 a static getter, 5 a setter and
            // anything longer a static setter.
            int methodType2 = strings[constantTable[2]].length();
            MethodHandle methodHandle = null;
            if (methodType2 <= constantTable[3]) {
                // The method type comes from a JVM descriptor string, resolved with this class's
                // loader so that types visible to this class can be named.
                MethodType type = MethodType.fromMethodDescriptorString(strings[constantTable[3]], PlayerItemHeldEventHandler.class.getClassLoader());
                if (methodType2 == constantTable[3]) {
                    methodHandle = lookup.findVirtual(clazz, name, type);
                } else methodHandle = lookup.findStatic(clazz, name, type);
            } else {
                // Field handles need a Class rather than a descriptor, so part 3 is parsed as an
                // index into classTable.
                Class aClass = classTable[Integer.parseInt(strings[constantTable[3]])];
                if (methodType2 == constantTable[2]) {
                    methodHandle = lookup.findGetter(clazz, name, aClass);
                } else if (methodType2 == constantTable[4]) {
                    methodHandle = lookup.findStaticGetter(clazz, name, aClass);
                } else if (methodType2 == constantTable[5]) {
                    methodHandle = lookup.findSetter(clazz, name, aClass);
                } else methodHandle = lookup.findStaticSetter(clazz, name, aClass);
            }
            // A ConstantCallSite fixes its target for good, so each linked site keeps the handle
            // it was first bound to.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // Lookup or parse errors are printed and null is returned; a null result that reaches
            // Linkage.createSite is rejected there as not being a CallSite.
            e.printStackTrace();
        }
        return null;
    }

    private static void initConstants() {
        // Thirteen slots; the mix of XOR, masking and string lengths gives 0, 1, 3, 2, 4, 5, 11,
        // 6, 8, 7, 9, 10, 12 for slots 0 to 12.
        constantTable = new int[13];
        // 0xC9 ^ 0xC5 is 0x0C and so is 0xB6 ^ 0xBA, so the mask clears every bit and slot 0 is 0.
        constantTable[0] = (0xC9 ^ 0xC5) & ~(0xB6 ^ 0xBA);
        constantTable[1] = " ".length();
        constantTable[2] = "   ".length();
        constantTable[3] = "  ".length();
        // + and - bind tighter than ^, so this is 182 ^ 178, which is 4; slots 5, 6 and 10 follow
        // the same pattern (136 ^ 141 = 5, 203 ^ 192 = 11, 165 ^ 172 = 9).
        constantTable[4] = 51 + 168 - 53 + 16 ^ 20 + 152 - 63 + 69;
        constantTable[5] = 94 + 41 - 96 + 97 ^ 44 + 17 - 16 + 96;
        constantTable[6] = 37 + 61 - -95 + 10 ^ 70 + 64 - 96 + 154;
        constantTable[7] = 0xAE ^ 0x93 ^ (0x9D ^ 0xA6);
        constantTable[8] = 0x6B ^ 0x63;
        constantTable[9] = 0x7C ^ 0x7B;
        constantTable[10] = 90 + 90 - 150 + 135 ^ 22 + 171 - 80 + 59;
        constantTable[11] = 0x18 ^ 0x12;
        constantTable[12] = 0x59 ^ 0x55;
    }

    private static void initStrings() {
        // Sized by constantTable[12], which is 12; the assignments below fill each index from 0 to
        // 11 exactly once, reached through the constant table rather than in order.
        stringTable = new String[constantTable[12]];
        // Entry 0 is the separator that bootstrap splits nameTable entries on.
        stringTable[constantTable[0]] =
                decodeXor("", "");
        stringTable[constantTable[1]] =
                decodeXor("", "");
        stringTable[constantTable[3]] =
                decryptDesTruncated(
                        "",
                        "");
        stringTable[constantTable[2]] =
                decryptDesTruncated(
                        "",
                        "");
        stringTable[constantTable[4]] =
                decryptCipher(
                        "",
                        "");
        stringTable[constantTable[5]] =
                decodeXor("", "");
        stringTable[constantTable[7]] =
                decodeXor("", "");
        stringTable[constantTable[9]] =
                decodeXor("", "");
        stringTable[constantTable[8]] =
                decryptCipher("", "");
        stringTable[constantTable[10]] =
                decryptDesTruncated(
                        "",
                        "");
        stringTable[constantTable[11]] =
                decryptCipher(
                        "",
                        "");
        stringTable[constantTable[6]] =
                decodeXor("", "");
    }

    private static void initNames() {
        // Sized by constantTable[6], which is 11; every index from 0 to 10 is set once from one of
        // stringTable entries 1 to 11, so call site N reads whatever string was copied into slot
        // N.
        nameTable = new String[constantTable[6]];
        nameTable[constantTable[5]] = stringTable[constantTable[1]];
        nameTable[constantTable[1]] = stringTable[constantTable[3]];
        nameTable[constantTable[3]] = stringTable[constantTable[2]];
        nameTable[constantTable[0]] = stringTable[constantTable[4]];
        nameTable[constantTable[7]] = stringTable[constantTable[5]];
        nameTable[constantTable[8]] = stringTable[constantTable[7]];
        nameTable[constantTable[9]] = stringTable[constantTable[9]];
        nameTable[constantTable[2]] = stringTable[constantTable[8]];
        nameTable[constantTable[10]] = stringTable[constantTable[10]];
        nameTable[constantTable[11]] = stringTable[constantTable[11]];
        nameTable[constantTable[4]] = stringTable[constantTable[6]];
        classTable = new Class[constantTable[0]];
    }

    /**
     * Cell 0 is linked on first use with the type (handler, event) to void and reused afterwards;
     * a LinkageError from linking is stored, so later calls rethrow it without trying to link
     * again.
     */
    private static void callHandleEvent(PlayerItemHeldEventHandler playerItemHeldEventHandler, PlayerItemHeldEvent playerItemHeldEvent) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0,
                        Linkage.createSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                callHandleEventType()),
                        null);
            } catch (LinkageError error) {
                // Because the error is cached as well, a failed link stays failed for this cell.
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linkage.get())
                    .getTarget()
                    .invokeExact(playerItemHeldEventHandler, playerItemHeldEvent);
        } catch (Throwable throwable) {
            // Linkage.pass rethrows whatever the target threw, checked or not, without wrapping;
            // the throw keyword only satisfies the compiler.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 1 holds the handle of the static method that creates every other call site; each
     * linking helper calls this first, so the handle is resolved once and shared.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1,
                        MethodHandles.lookup()
                                .findStatic(
                                        PlayerItemHeldEventHandler.class,
                                        "",
                                        bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // A reflective lookup failure becomes the matching LinkageError, so it can be
                // cached and rethrown like the other failures.
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached error if resolution failed, otherwise returns the handle.
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // The (Lookup, String, MethodType) to CallSite shape matches bootstrap's parameter list.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType callHandleEventType() {
        // Must equal the linked target's type exactly, because createSite compares the two and
        // invokeExact rejects any mismatch with WrongMethodTypeException.
        return MethodType.methodType(
                Void.TYPE, PlayerItemHeldEventHandler.class, PlayerItemHeldEvent.class);
    }

    private static BukkitAPIPlayer getBukkitAPIPlayer(BukkitCore bukkitCore, UUID uUID) {
        // Cell 2 follows the same link-once pattern; the cast is needed because invokeExact takes
        // the cast type as the call's return type, and that must match the site exactly.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2,
                        Linkage.createSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                getBukkitAPIPlayerType()),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer)
                    ((CallSite) linkage.get())
                            .getTarget()
                            .invokeExact(bukkitCore, uUID);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getBukkitAPIPlayerType() {
        MethodType type =
                MethodType.methodType(
                        BukkitAPIPlayer.class, BukkitCore.class, UUID.class);
        return type;
    }

    private static BukkitCore getBukkitCore(CloudBasedCore cloudBasedCore) {
        // Cell 3 has the same MethodType as cell 9 but is linked separately, so the two may
        // resolve to different members.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3,
                        Linkage.createSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                getBukkitCoreType()),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (BukkitCore)
                    ((CallSite) linkage.get())
                            .getTarget()
                            .invokeExact(cloudBasedCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getBukkitCoreType() {
        MethodType type =
                MethodType.methodType(BukkitCore.class, CloudBasedCore.class);
        return type;
    }

    private static CloudBasedCore getCloudCore() {
        // Cell 4 is a no-argument site; cell 10 uses the same type in its own slot.
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4,
                        Linkage.createSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                getCloudCoreType()),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable currentThrowable) {
            throw Linkage.pass(currentThrowable);
        }
    }

    private static MethodType getCloudCoreType() {
        MethodType type = MethodType.methodType(CloudBasedCore.class);
        return type;
    }

    private static UUID getPlayerUuid(Player player) {
        // Cell 5 maps one Player argument to a UUID.
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5,
                        Linkage.createSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                getPlayerUuidType()),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable currentThrowable) {
            throw Linkage.pass(currentThrowable);
        }
    }

    private static MethodType getPlayerUuidType() {
        MethodType type = MethodType.methodType(UUID.class, Player.class);
        return type;
    }

    private static Player getPlayer(PlayerItemHeldEvent playerItemHeldEvent) {
        // Cell 6; the target is read into a local first, but the call is the same exact invocation
        // as in the other helpers.
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            MethodHandle targetHandle = ((CallSite) linkage.get()).getTarget();
            return (Player) targetHandle.invokeExact(playerItemHeldEvent);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getPlayerType() {
        MethodType type =
                MethodType.methodType(Player.class, PlayerItemHeldEvent.class);
        return type;
    }

    private static void registerListener(
            ListenerProvider listenerProvider, Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> runnabled) {
        // Cell 7; the site type uses the raw Runnabled class, because generic arguments do not
        // exist at the method-handle level.
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7,
                        Linkage.createSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                registerListenerType()),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linkage.get())
                    .getTarget()
                    .invokeExact(listenerProvider, runnabled);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType registerListenerType() {
        MethodType type =
                MethodType.methodType(Void.TYPE, ListenerProvider.class, Runnabled.class);
        return type;
    }

    private static ListenerProvider getListenerProvider(BukkitCore bukkitCore) {
        // Cell 8 maps a BukkitCore to a ListenerProvider in the same link-once way.
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8,
                        Linkage.createSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                getListenerProviderType()),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            return (ListenerProvider)
                    ((CallSite) linkage.get())
                            .getTarget()
                            .invokeExact(bukkitCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getListenerProviderType() {
        MethodType type =
                MethodType.methodType(ListenerProvider.class, BukkitCore.class);
        return type;
    }

    private static BukkitCore getBukkitCoreFromCloud(CloudBasedCore cloudBasedCore) {
        // Cell 9 is linked with the same type as cell 3.
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9,
                        Linkage.createSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                getBukkitCoreType()),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            return (BukkitCore)
                    ((CallSite) linkage.get())
                            .getTarget()
                            .invokeExact(cloudBasedCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static CloudBasedCore getCloudCoreInstance() {
        // Cell 10 is linked with the same type as cell 4.
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10,
                        Linkage.createSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                getCloudCoreType()),
                        null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            return (CloudBasedCore)
                    ((CallSite) linkage.get())
                            .getTarget()
                            .invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void handleHeld(
            net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler bukkitHandler,
            BukkitAPIPlayer bukkitAPIPlayer,
            int n,
            int n2,
            PlayerItemHeldEvent playerItemHeldEvent) {
        // Cell 11; both ints are passed as primitives to match Integer.TYPE in handleHeldType, so
        // invokeExact sees no boxing.
        Linkage cell = Linkage.cells.get(11);
        if (cell == null) {
            try {
                cell = Linkage.keep(11,
                        Linkage.createSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                handleHeldType()),
                        null);
            } catch (LinkageError error) {
                cell = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) cell.get())
                    .getTarget()
                    .invokeExact(bukkitHandler, bukkitAPIPlayer, n, n2, playerItemHeldEvent);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType handleHeldType() {
        MethodType type =
                MethodType.methodType(
                        Void.TYPE,
                        net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler.class,
                        BukkitAPIPlayer.class,
                        Integer.TYPE,
                        Integer.TYPE,
                        PlayerItemHeldEvent.class);
        return type;
    }

    private static int getFirstSlot(PlayerItemHeldEvent playerItemHeldEvent) {
        // Cell 12; the (int) cast makes invokeExact expect a primitive int return.
        Linkage cell = Linkage.cells.get(12);
        if (cell == null) {
            try {
                cell = Linkage.keep(12,
                        Linkage.createSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                getSlotType()),
                        null);
            } catch (LinkageError error) {
                cell = Linkage.keep(12, null, error);
            }
        }
        try {
            return (int) ((CallSite) cell.get()).getTarget().invokeExact(playerItemHeldEvent);
        } catch (Throwable currentThrowable) {
            throw Linkage.pass(currentThrowable);
        }
    }

    private static MethodType getSlotType() {
        MethodType type = MethodType.methodType(Integer.TYPE, PlayerItemHeldEvent.class);
        return type;
    }

    private static int getSecondSlot(PlayerItemHeldEvent playerItemHeldEvent) {
        // Cell 13 uses getSlotType like cell 12 but is a separate link, so the two can read
        // different values from the same event.
        Linkage cell = Linkage.cells.get(13);
        if (cell == null) {
            try {
                cell = Linkage.keep(13,
                        Linkage.createSite(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                getSlotType()),
                        null);
            } catch (LinkageError error) {
                cell = Linkage.keep(13, null, error);
            }
        }
        try {
            return (int) ((CallSite) cell.get()).getTarget().invokeExact(playerItemHeldEvent);
        } catch (Throwable currentThrowable) {
            throw Linkage.pass(currentThrowable);
        }
    }

    // Caches the linked call sites (or the linkage error) per call site index.
    private static final class Linkage {
        /**
         * One slot per helper, indexes 0 to 13; a null slot means that site has not been linked
         * yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int i, Object object, LinkageError error) {
            // compareAndSet only writes into an empty slot, so when two threads link the same site
            // at once the first write wins, and both threads go on with the stored entry instead
            // of their own.
            cells.compareAndSet(i, null, new Linkage(object, error));
            return cells.get(i);
        }

        Object get() {
            // An entry holds either a value or an error; a stored error is rethrown on every
            // access.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * The args are (lookup, name, type); the result must be a CallSite whose target type
         * equals args[2], otherwise WrongMethodTypeException or ClassCastException is raised.
         */
        static Object createSite(MethodHandle methodHandle, Object... args) {
            try {
                Object made = methodHandle.invokeWithArguments(args);
                if (made instanceof CallSite) {
                    CallSite callSite = (CallSite) made;
                    if (callSite.getTarget().type().equals(args[2])) {
                        return callSite;
                    }
                    throw new WrongMethodTypeException();
                }
                throw new ClassCastException();
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Checks that the bootstrap handle takes at least two parameters with a Lookup first,
         * invokes it, and passes the result through an identity handle for the class in
         * extraArgs[2], which casts it to that type.
         */
        static Object createConstant(MethodHandle bootstrap, Object... extraArgs) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity(
                        (Class<?>) extraArgs[2]).invoke(bootstrap.invokeWithArguments(extraArgs));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns a LinkageError cause as it is; otherwise picks IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError by exception type, and
         * IncompatibleClassChangeError for any other.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException) {
                    error = new IllegalAccessError(exception.getMessage());
                }

                if (exception instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(exception.getMessage());
                }

                if (exception instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(exception.getMessage());
                }

                // Chains the underlying cause, or the exception itself when it has none, so the
                // first stack trace stays visible.
                error.initCause(exception.getCause() == null ? exception : exception.getCause());
                return error;
            }
        }

        /**
         * The unchecked cast to T is erased, so the throwable is thrown unchanged even when it is
         * checked; the RuntimeException return type lets callers write throw Linkage.pass(...) and
         * still satisfy the compiler's definite-return rules.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
