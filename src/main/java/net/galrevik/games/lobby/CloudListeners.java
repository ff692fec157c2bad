/*
 * Listens for cloud service started and unregistered events. For each event it checks the service,
 * takes a player collection, maps each player's UUID to a LobbyPlayer and handles it. Every one of
 * those steps runs through a call site that is built lazily: a helper reads its Linkage cell, and
 * on the first call it links through bootstrapHandle into bootstrapCallSite, which resolves the
 * target from the static strings table. The static initializer must fill ints, then
 * encodedStrings, then strings, because each table is indexed or filled from the one before it.
 */
package net.galrevik.games.lobby;

import eu.thesimplecloud.api.event.service.CloudServiceStartedEvent;
import eu.thesimplecloud.api.event.service.CloudServiceUnregisteredEvent;
import eu.thesimplecloud.api.service.ICloudService;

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
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.serverapi.handler.listeners.cloud.CloudHandler;

import org.bukkit.entity.Player;

/**
 * Overrides only the two service callbacks of CloudHandler; everything else in the class is static
 * and shared by all instances.
 */
public class CloudListeners extends CloudHandler {

    /**
     * Member specs read by bootstrapCallSite, one per call-site name index; filled from
     * encodedStrings[1..9] in initStrings.
     */
    private static String[] strings;
    /**
     * Field types for the getter and setter branches of bootstrapCallSite, indexed by the fourth
     * spec part.
     */
    private static Class[] classes;
    /**
     * Decrypted values; slot 0 is the separator used to split specs, and slots 1 to 9 are copied
     * into strings.
     */
    private static String[] encodedStrings;
    /**
     * Index constants used instead of literals throughout the class; they must be set before any
     * other static code runs.
     */
    private static int[] ints;

    static {
        // Order matters: the decrypt helpers read ints[0], ints[3] and ints[8], and initStrings
        // reads encodedStrings.
        initInts();
        initEncodedStrings();
        initStrings();
    }

    public CloudListeners(){
    }

    /**
     * If the unregistered service passes the check, the LobbyPlayer of every player
     * in the player collection is looked up and handled.
     */
    @Override
    public void onCloudServiceUnregistered(CloudServiceUnregisteredEvent cloudServiceUnregisteredEvent) {
        // The service is taken from the event through a linked call site rather than a direct
        // getter call.
        ICloudService cloudService = getUnregisteredService(cloudServiceUnregisteredEvent);
        // When the check returns false, nothing is looked up and no player is touched.
        if(!checkUnregisteredService(cloudService)){
            return;
        }

        // The consumer runs once per element of the collection, and each element is resolved to
        // its LobbyPlayer in the lambda.
        forEachUnregisteredPlayer(getLobbyPlayers(), player -> {
            // resolve the game player by the player's UUID and handle it
            handlePlayer((LobbyPlayer) getGamePlayer(getLobby(), getPlayerUuid(player)));
        });
    }

    /**
     * If the started service passes the check, the LobbyPlayer of every player
     * in the player collection is looked up and handled.
     */
    @Override
    public void onCloudServiceStarted(CloudServiceStartedEvent cloudServiceStartedEvent) {
        // Same flow as the unregistered callback, but it uses cells 9 to 16, so these call sites
        // are linked separately.
        ICloudService cloudService = getStartedService(cloudServiceStartedEvent);
        if(!checkStartedService(cloudService)){
            return;
        }

        forEachStartedPlayer(getLobbyPlayersStarted(), player -> {
            // resolve the game player by the player's UUID and handle it
            handleStartedPlayer((LobbyPlayer) getGamePlayerStarted(getLobbyStarted(), getPlayerUuidStarted(player)));
        });
    }

    private static void initInts() {
        // Eleven slots, indices 0 to 10.
        ints = new int[9 + 1 + 1];
        // 0xB2 ^ 0xA7 and 0x62 ^ 0x77 are both 0x15, and 0x15 ANDed with its own complement gives
        // 0.
        ints[0] = ~(0xB2 ^ 0xA7) & (0x62 ^ 0x77);
        // The string lengths give 1, 3 and 2 for ints[1], ints[2] and ints[3].
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        // 0x45 ^ 0x49 is 0x0C and 0x66 ^ 0x7E is 0x18; 0x0C & ~0x18 keeps bit 0x04, so the value
        // is 4.
        ints[4] = (0x45 ^ 0x49) & ~(0x66 ^ 0x7E);
        ints[5] = 5;
        ints[6] = 9;
        ints[7] = 6;
        ints[8] = 8;
        ints[9] = 7;
        ints[10] = 10;
    }

    private static void initEncodedStrings() {
        // ints[10] is 10. The indices used below (ints[0]=0, ints[1]=1, ints[3]=2, ints[2]=3,
        // ints[4]=4, ints[5]=5, ints[7]=6, then 7 to 9) fill each slot once.
        encodedStrings = new String[ints[10]];
        // Slot 0 is later passed to String.split in bootstrapCallSite, so it is read as a regular
        // expression.
        encodedStrings[ints[0]] = decryptXor("", "");
        encodedStrings[ints[1]] = decryptDes("", "");
        encodedStrings[ints[3]] = decryptDesNoKey("", "");
        encodedStrings[ints[2]] = decryptXor("", "");
        encodedStrings[ints[4]] = decryptDesNoKey("", "");
        encodedStrings[ints[5]] = decryptDes("", "");
        encodedStrings[ints[7]] = decryptDes("", "");
        encodedStrings[ints[7] + 1] = decryptDesNoKey("", "");
        encodedStrings[ints[7] + 2] = decryptDesNoKey("", "");
        encodedStrings[ints[7] + 3] = decryptDesNoKey("", "");
    }

    private static void initStrings() {
        // ints[6] is 9. The targets 4, 0, 6, 8, 1, 2, 3, 7 and 5 cover slots 0 to 8 once each,
        // taking encodedStrings 1 to 9 in a permuted order.
        strings = new String[ints[6]];
        strings[ints[4]] = encodedStrings[ints[1]];
        strings[ints[0]] = encodedStrings[ints[3]];
        strings[ints[7]] = encodedStrings[ints[2]];
        strings[ints[8]] = encodedStrings[ints[4]];
        strings[ints[1]] = encodedStrings[ints[5]];
        strings[ints[3]] = encodedStrings[ints[7]];
        strings[ints[2]] = encodedStrings[ints[9]];
        strings[ints[9]] = encodedStrings[ints[8]];
        strings[ints[5]] = encodedStrings[ints[6]];
        // Sized by ints[0] and read only by the field branch of bootstrapCallSite.
        classes = new Class[ints[0]];
    }

    // utility methods

    private static String decryptXor(String string, String string2) {
        StringBuilder stringBuilder;
        char[] cArray;
        // The first argument is Base64 text; it is decoded to bytes, then read back as UTF-8
        // characters before the XOR.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        stringBuilder = new StringBuilder();
        cArray = string2.toCharArray();
        int n = ints[0];
        for (char c : string.toCharArray()) {
            // The key cycles over the text: with a 3-char key, character 4 is XORed with key char
            // 4 % 3 = 1.
            stringBuilder.append((char) (c ^ cArray[n % cArray.length]));
            n++;
        }
        return String.valueOf(stringBuilder);
    }

    private static String decryptDes(String string, String string2) {
        Cipher cipher;
        try {
            // The key bytes come from a digest of the second argument's UTF-8 bytes, not from the
            // string itself.
            byte[] byArray = MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8));
            // Truncated to ints[8], which is 8 bytes, the key length DES takes.
            byArray = Arrays.copyOf(byArray, ints[8]);
            SecretKeySpec secretKey = new SecretKeySpec(byArray, "DES");
            cipher = Cipher.getInstance("DES");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[3], secretKey);
            // The ciphertext is Base64-decoded before doFinal, and the plaintext bytes are read as
            // UTF-8.
            byte[] byArray2 = cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)));
            return new String(byArray2, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure is printed and null is returned, so the matching encodedStrings slot
            // holds null.
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDesNoKey(String string, String string2) {
        Cipher cipher;
        try {
            byte[] byArray = MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8));
            // Unlike decryptDes, the full digest is used as the key with no truncation, and the
            // key and cipher algorithms are named by the given strings.
            SecretKeySpec secretKey = new SecretKeySpec(byArray, "");
            cipher = Cipher.getInstance("");
            cipher.init(ints[3], secretKey);
            byte[] byArray2 = cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)));
            return new String(byArray2, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Resolves the target of a call site from the entry in strings selected by the call site name;
    // the length of the third part selects virtual/static method or field getter/setter.
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String string, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // Every failure is caught and turned into a null return; Linkage.link then rejects the
        // null as not a CallSite and reports it as a BootstrapMethodError.
        try {
            Class clazz;
            String[] stringArray;

            // The call-site name is parsed as a decimal index into strings, and the selected spec
            // is split into class name, member name, kind marker and descriptor or type index.
            stringArray = strings[Integer.parseInt(string)].split(encodedStrings[ints[0]]);
            // The owner class is loaded by name with Class.forName.
            Class clazz2 = Class.forName(stringArray[ints[0]]);
            String string2 = stringArray[ints[1]];
            MethodHandle methodHandle = null;
            // Only the length of the third part matters; its characters are ignored.
            int n = stringArray[ints[2]].length();
            // n of 2 gives findVirtual, while 0 or 1 gives findStatic; for either, the fourth part
            // is a method descriptor resolved with this class's loader.
            if (n <= ints[3]) {
                MethodType methodType2 = MethodType.fromMethodDescriptorString(stringArray[ints[3]], CloudListeners.class.getClassLoader());
                methodHandle = n == ints[3] ?
                        lookup.findVirtual(clazz2, string2, methodType2) :
                        lookup.findStatic(clazz2, string2, methodType2);
            } else {
                // For fields, the fourth part is a decimal index into classes that gives the field
                // type.
                clazz = classes[Integer.parseInt(stringArray[ints[3]])];
                // n of 3 gives an instance getter, 4 a static getter, 5 an instance setter, and
                // any larger length a static setter.
                if (n == ints[2]) {
                    methodHandle = lookup.findGetter(clazz2, string2, clazz);
                } else if (n == ints[4]) {
                    methodHandle = lookup.findStaticGetter(clazz2, string2, clazz);
                } else if (n == ints[5]) {
                    methodHandle = lookup.findSetter(clazz2, string2, clazz);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz2, string2, clazz);
                }
            }
            // A ConstantCallSite never changes target, so each cell is bootstrapped at most once.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static boolean checkUnregisteredService(ICloudService cloudService) {
        // Cell 0 caches this call site. An empty cell triggers linking, and a LinkageError is
        // cached too, so every later call rethrows the same error without relinking.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The lookup, name and type become the three bootstrap parameters described by
                // bootstrapType.
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", checkServiceType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact type (ICloudService)boolean, so the cast to boolean must
            // stay as written.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(cloudService);
        } catch (Throwable throwable) {
            // rethrow passes any throwable on unwrapped, including checked ones.
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle shared by every call site. A reflective lookup failure
        // is converted to a LinkageError and cached like any other.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(CloudListeners.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must match the parameter list of bootstrapCallSite, or findStatic fails.
        Class<?>[] params = new Class[]{
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        };
        return MethodType.methodType(
                CallSite.class,
                params
        );
    }

    private static ICloudService getUnregisteredService(CloudServiceUnregisteredEvent unregisteredEvent) {
        // Cell 2; the target type comes from getUnregisteredServiceType and must match the cast
        // below.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getUnregisteredServiceType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (ICloudService) ((CallSite) linked.get()).getTarget().invokeExact(unregisteredEvent);
        } catch (Throwable e) {
            throw Linkage.rethrow(e);
        }
    }

    private static Collection getLobbyPlayers() {
        // Cell 4; the target takes no arguments and returns the raw Collection.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getLobbyPlayersType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Collection) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.rethrow(e);
        }
    }

    private static Lobby getLobby() {
        // Cell 7, typed by getLobbyType.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getLobbyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Lobby) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType getLobbyType() {
        // No parameters, returning Lobby; getLobbyStarted shares this type.
        Class<?>[] ptypes = new Class[]{};
        return MethodType.methodType(
                Lobby.class,
                ptypes
        );
    }

    private static MethodType getLobbyPlayersType() {
        Class<?>[] ptypes = new Class[]{};
        return MethodType.methodType(
                Collection.class,
                ptypes
        );
    }

    private static MethodType getUnregisteredServiceType() {
        // One event parameter, returning ICloudService, matching the cast in
        // getUnregisteredService.
        Class<?>[] ptypes = new Class[]{CloudServiceUnregisteredEvent.class};
        return MethodType.methodType(ICloudService.class, ptypes);
    }

    private static void forEachUnregisteredPlayer(Collection<Player> lobbyPlayers, Consumer<Player> consumer) {
        // Cell 3; the target is called for its effect, and its void return matches
        // forEachPlayerType.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", forEachPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(lobbyPlayers, consumer);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static void handlePlayer(LobbyPlayer lobbyPlayer) {
        // Cell 5; the LobbyPlayer passed in comes from a cast in the unregistered callback, which
        // throws ClassCastException on any other AbstractGamePlayer.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handlePlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(lobbyPlayer);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static AbstractGamePlayer getGamePlayer(Lobby lobby, UUID uuid) {
        // Cell 6; the target takes the lobby and the UUID in that order, as getGamePlayerType
        // declares.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getGamePlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(lobby, uuid);
        } catch (Throwable error) {
            throw Linkage.rethrow(error);
        }
    }

    private static UUID getPlayerUuid(Player player) {
        // Cell 8, typed by getPlayerUuidType.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerUuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType forEachPlayerType() {
        // Shared by both forEach helpers; the void return lets invokeExact be used as a statement
        // without a cast.
        Class<?>[] ptypes = new Class[]{Collection.class, Consumer.class};
        return MethodType.methodType(void.class, ptypes);
    }

    private static MethodType handlePlayerType() {
        Class<?>[] ptypes = new Class[]{LobbyPlayer.class};
        return MethodType.methodType(void.class, ptypes);
    }

    private static MethodType getGamePlayerType() {
        // Parameter order Lobby, then UUID, must match the call order in both lookups.
        Class<?>[] ptypes = new Class[]{Lobby.class, UUID.class};
        return MethodType.methodType(AbstractGamePlayer.class, ptypes);
    }

    private static MethodType getPlayerUuidType() {
        Class<?>[] ptypes = new Class[]{Player.class};
        return MethodType.methodType(UUID.class, ptypes);
    }

    private static MethodType checkServiceType() {
        // Used by both service checks; the primitive boolean return is what makes the (boolean)
        // cast exact.
        Class<?>[] ptypes = new Class[]{ICloudService.class};
        return MethodType.methodType(boolean.class, ptypes);
    }

    private static boolean checkStartedService(ICloudService cloudService) {
        // Cell 9 holds a call site separate from cell 0 even though the type is the same.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", checkServiceType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(cloudService);
        } catch(Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static ICloudService getStartedService(CloudServiceStartedEvent startedEvent) {
        // Cell 10, typed by getStartedServiceType.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStartedServiceType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (ICloudService) ((CallSite) linked.get()).getTarget().invokeExact(startedEvent);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static void forEachStartedPlayer(Collection<Player> startedPlayers, Consumer<Player> handleStartedConsumer) {
        // Cell 11; same type as cell 3 but linked on its own.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", forEachPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(
                    startedPlayers,
                    handleStartedConsumer);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static Collection getLobbyPlayersStarted() {
        // Cell 12, the started-event counterpart of cell 4.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getLobbyPlayersType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Collection) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch(Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static void handleStartedPlayer(LobbyPlayer lobbyPlayer) {
        // Cell 13, the started-event counterpart of cell 5.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handlePlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(lobbyPlayer);
        } catch(Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static AbstractGamePlayer getGamePlayerStarted(Lobby lobby, UUID uniqueId) {
        // Cell 14, the started-event counterpart of cell 6.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getGamePlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(lobby, uniqueId);
        } catch(Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static Lobby getLobbyStarted() {
        // Cell 15, the started-event counterpart of cell 7.
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getLobbyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Lobby) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch(Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static UUID getPlayerUuidStarted(Player player) {
        // Cell 16, the highest index the cells array allows.
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerUuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch(Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType getStartedServiceType() {
        // One started-event parameter, returning ICloudService.
        Class<?>[] ptypes = new Class[]{CloudServiceStartedEvent.class};
        return MethodType.methodType(ICloudService.class, ptypes);
    }

    // Lazily linked call sites and method handles, each kept in its own cell
    private static final class Linkage {
        /**
         * Seventeen slots, 0 to 16, each used by exactly one helper above.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(16 + 1);

        /**
         * Holds the linked CallSite or MethodHandle; it is null when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first store into a cell wins. A thread that loses the race gets the winner's
         * entry back, so every caller of a cell sees the same result.
         */
        static Linkage keep(int ix, Object value, LinkageError error) {
            cells.compareAndSet(ix, null, new Linkage(value, error));
            return cells.get(ix);
        }

        // return a value, or throw its linkage error
        Object get() {
            // A cached failure is thrown again on every call instead of retrying the link.
            if (error != null)
                throw error;
            return value;
        }

        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                // args are lookup, name and type, in that order, so args[2] is the requested
                // MethodType.
                Object o = bootstrap.invokeWithArguments(args);
                if (!(o instanceof CallSite))
                    throw new ClassCastException();
                CallSite ref = (CallSite) o;
                // ints[3] is 2, so the linked target must have exactly the requested type;
                // otherwise invokeExact on it would fail later.
                if (!ref.getTarget().type().equals(args[ints[3]]))
                    throw new WrongMethodTypeException();
                return ref;
            } catch (Error e) {
                // Errors, including LinkageError, pass through unchanged so the caller can cache
                // them; any other throwable is wrapped.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires at least ints[3] (two) parameters, with a Lookup first, before invoking
                // the bootstrap.
                if (bootstrap.type().parameterCount() < ints[3]
                        || bootstrap.type().parameterType(ints[0]) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // An identity handle on the class in args[2] checks or casts the bootstrap result
                // to that type when invoked.
                MethodHandle identity = MethodHandles.identity((Class<?>) args[ints[3]]);
                Object r = bootstrap.invokeWithArguments(args);
                return identity.invoke(r);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException roe) {
            // A LinkageError cause is returned as is. Otherwise the later checks override the
            // IncompatibleClassChangeError default according to the exception type.
            if (roe.getCause() instanceof LinkageError)
                return (LinkageError) roe.getCause();
            LinkageError e = new IncompatibleClassChangeError(roe.getMessage());
            if (roe instanceof IllegalAccessException)
                e = new IllegalAccessError(roe.getMessage());
            if (roe instanceof NoSuchMethodException)
                e = new NoSuchMethodError(roe.getMessage());
            if (roe instanceof NoSuchFieldException)
                e = new NoSuchFieldError(roe.getMessage());
            // The cause is the original cause when there is one, otherwise the reflective
            // exception itself.
            e.initCause(roe.getCause() != null ? roe.getCause() : roe);
            return e;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T) t;
        }

    }
}
