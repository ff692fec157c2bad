/*
 * Builds the in-game phase of the party game and routes nearly every call it makes through lazily
 * linked method handles instead of direct calls. A static initializer fills three tables in order:
 * integer constants, decrypted strings, and link descriptors built from those strings. Each
 * private static helper owns a slot in Linkage.cells. On its first use it asks bootstrap to
 * resolve a class member from linkNames, caches the resulting call site or the LinkageError, and
 * then invokes it exactly. The constructor uses these helpers to register the phase, prepare
 * players and the map, wire a restart callback and schedule a delayed state change.
 */
package net.galrevik.games.marioparty.phase.ingame;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.map.MapAdapter;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.gameapi.phase.PhaseAdapter;
import net.galrevik.games.marioparty.MarioParty;
import net.galrevik.games.marioparty.MarioPlayer;
import net.galrevik.games.marioparty.manager.DiceManager;
import net.galrevik.games.marioparty.phase.restarting.RestartingLobbyPhase;
import net.galrevik.games.marioparty.utils.GameState;
import net.galrevik.serverapi.CloudBasedCore;

/**
 * The constructor performs every side effect, so creating an instance starts the phase; the class
 * keeps no instance fields of its own.
 */
public class IngamePhase extends Phase {

    /**
     * Decrypted strings indexed through ints; they are read by the constructor, by bootstrap for
     * its separator, and by initLinkTables.
     */
    private static String[] strings;
    /**
     * Field types for getter and setter links; bootstrap picks one by the numeric index stored in
     * a link descriptor.
     */
    private static Class[] linkTypes;
    /**
     * Link descriptors indexed by the number that a call-site name carries; each is a
     * separator-joined record that bootstrap splits apart.
     */
    private static String[] linkNames;
    /**
     * Small integer constants used as indices, sizes and modes throughout the class.
     */
    private static int[] ints;

    static {
        // The order is required: initStrings reads ints for indices and sizes, and initLinkTables
        // copies from strings, so a swap would hit null arrays.
        initInts();
        initStrings();
        initLinkTables();
    }

    /**
     * Hashes the key with MessageDigest and uses the digest bytes as the secret key for a
     * Base64-encoded ciphertext.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up to decrypt.
            des.init(ints[3], spec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);

        } catch (Exception e) {
            // Any failure, such as an unknown algorithm, a bad padding or bad Base64, is only
            // printed, and the method returns null; that null is then stored in the strings table.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input as UTF-8 text and XORs each character with the key, repeating the
     * key cyclically.
     */
    private static String decryptXor(String obj, String key) {
        String decrypted = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // ints[0] works out to 0, because (0x55 ^ 0x10) is 0x45 and it is ANDed with the
        // complement of (0x50 ^ 0x15), also 0x45. The key position therefore starts at the first
        // key character.
        int test = ints[0];
        for (char data : decrypted.toCharArray()) {
            // The modulo wraps the key; for a three-character key, text characters 0 through 4 use
            // key characters 0, 1, 2, 0, 1.
            stringBuilder.append((char) (data ^ keyChars[test % keyChars.length]));
            test++;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Fills strings with one of three decoders per slot; the slot indices come from ints, so the
     * order of these assignments does not matter, but each index must be below ints[26].
     */
    private static void initStrings() {
        // ints[26] is 0x43 ^ 0x5a, which is 25. Every index written below must stay under that or
        // the assignment throws.
        strings = new String[ints[26]];
        strings[ints[0]] = decryptXor("", "");
        strings[ints[2]] = decryptXor("", "");
        strings[ints[3]] = decryptXor("", "");
        strings[ints[4]] = decryptXor("", "");
        strings[ints[5]] = decryptCipher("", "");
        strings[ints[6]] = decryptXor("", "");
        strings[ints[10]] = decryptXor("", "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[14]] = decryptDes("", "");
        strings[ints[15]] = decryptCipher("", "");
        strings[ints[11]] = decryptDes("", "");
        strings[ints[17]] = decryptCipher("", "");
        strings[ints[8]] = decryptXor("", "");
        strings[ints[18]] = decryptXor("", "");
        strings[ints[19]] = decryptCipher("", "");
        strings[ints[20]] = decryptDes("", "");
        strings[ints[16]] = decryptCipher("", "");
        strings[ints[13]] = decryptXor("", "");
        strings[ints[21]] = decryptDes("", "");
        strings[ints[9]] = decryptCipher("", "");
        strings[ints[22]] = decryptXor("", "");
        strings[ints[23]] = decryptCipher("", "");
        strings[ints[7]] = decryptDes("", "");
        strings[ints[24]] = decryptXor("", "");
        strings[ints[25]] = decryptXor("", "");
    }

    /**
     * Works like decryptCipher, but with a fixed DES cipher whose key is cut from the digest.
     */
    private static String decryptDes(String obj, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            // Arrays.copyOf cuts the digest down to ints[14] bytes (137 ^ 129 = 8) because DES
            // takes a fixed-size key; a shorter digest would be zero-padded instead.
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(digest.digest(key.getBytes(StandardCharsets.UTF_8)), ints[14]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(ints[3], spec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // As in decryptCipher, failures are printed and yield null rather than an exception.
            e.printStackTrace();
        }
        return null;
    }

    public IngamePhase() {
        // The arguments are evaluated before super runs, which is why they can only come from
        // static helpers; ints[1] is -1.
        super(toPhaseAdapter(toGameApi(getMarioParty())), strings[ints[0]], ingamePhaseType(), ints[1]);
        // Each player is cast to MarioPlayer before onPlayer; a player list holding any other
        // AbstractGamePlayer type throws ClassCastException here and the constructor aborts.
        forEachPlayer(getPlayers(getGameApi(asPhaseAdapter(this))), abstractGamePlayer -> onPlayer((MarioPlayer) abstractGamePlayer));
        // Resolves the map by the id in strings[ints[2]] through the map adapter, then passes it
        // to the game API for loading. The game API is looked up from this phase each time rather
        // than cached.
        loadMap(getGameApi(asPhaseAdapter(this)), getMap(getMapAdapter(getGameApi(asPhaseAdapter(this))), strings[ints[2]]));

        // Registers a callback that, when fired, builds a fresh RestartingLobbyPhase and makes it
        // the current phase of the game.
        addRestartCallback(this, () -> {
            RestartingLobbyPhase phase = new RestartingLobbyPhase();
            setPhase(getMarioParty2(), phase);
        });

        // Phase setup and listener registration run only after the map and restart callback are in
        // place, in this fixed order.
        setupPhase(this);

        setupListeners(this);

        // Defers the state change and dice manager start by 30 units of the core scheduler's
        // delay. The task runs later, outside this constructor, and its returned int is ignored.
        scheduleTask(getCore(), () -> {
            setState(getMarioParty3(), getGameState());
            initDiceManager(getDiceManager(getMarioParty4()));
        }, 30L);

    }

    // Resolves a call site from the link table entry whose index is passed as the method name.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String dynMethodName, MethodType type) throws IllegalAccessException, NoSuchMethodException {

        // Splits the descriptor into fields. Field 0 is the owner class name and field 1 the
        // member name. Field 2 is a method descriptor or a linkTypes index. Field 3 is a marker
        // whose length alone selects the member kind.
        try {

            // The call-site name must parse as an int within linkNames. A bad number, or a missing
            // or null entry, lands in the catch below.
            String[] linkData = (linkNames[Integer.parseInt(dynMethodName)]).split(strings[ints[3]]);

            Class<?> match = Class.forName((linkData[ints[0]]));
            String dynamicMethod = linkData[ints[2]];

            MethodHandle methodHandle = null;

            // Only the marker's length matters, never its characters; lengths 0 to 2 mean a method
            // and 3 and up mean a field.
            int argumentsCount = linkData[ints[4]].length();

            // ints[3] is 2. A marker of length 2 links an instance method, and a length of 0 or 1
            // links a static method.
            if (argumentsCount <= ints[3]) {

                // The descriptor is resolved with this class's loader, so every type it names must
                // be visible from here.
                MethodType methodType = MethodType.fromMethodDescriptorString(linkData[ints[3]], IngamePhase.class.getClassLoader());

                if (argumentsCount == ints[3]) {
                    methodHandle = caller.findVirtual(match, dynamicMethod, methodType);

                } else {
                    methodHandle = caller.findStatic(match, dynamicMethod, methodType);
                }

            } else {

                // Field links store an index into linkTypes instead of a descriptor: 0 is
                // PhaseType and 1 is GameState.
                Class<?> propType = linkTypes[Integer.parseInt(linkData[ints[3]])];

                // Length 3 is an instance getter, 4 a static getter (0xc5 ^ 0xc1) and 5 an
                // instance setter (0x81 ^ 0x84). Any longer marker falls through to a static
                // setter.
                if (argumentsCount == ints[4]) {
                    methodHandle = caller.findGetter(match, dynamicMethod, propType);

                } else if (argumentsCount == ints[5]) {
                    methodHandle = caller.findStaticGetter(match, dynamicMethod, propType);

                } else if (argumentsCount == ints[6]) {
                    methodHandle = caller.findSetter(match, dynamicMethod, propType);

                } else {
                    methodHandle = caller.findStaticSetter(match, dynamicMethod, propType);
                }

            }

            // ConstantCallSite fixes the target permanently, so each slot resolves its member
            // exactly once.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // Resolution failures are printed and produce null. Linkage.site then rejects that
            // null as not a CallSite and rethrows it as BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the constants from XOR and string-length expressions; indices 1 to 4 are -1, 1, 2 and
     * 3, which the other methods use for modes, separators and marker lengths.
     */
    private static void initInts() {
        ints = new int[27];
        ints[0] = (0x55 ^ 0x10) & ~(0x50 ^ 0x15);
        // Since " ".length() is 1, this entry is -1; it is the last constructor argument passed to
        // Phase.
        ints[1] = -" ".length();
        ints[2] = " ".length();
        ints[3] = "  ".length();
        ints[4] = "   ".length();
        ints[5] = 0xc5 ^ 0xc1;
        ints[6] = 0x81 ^ 0x84;
        ints[7] = 27 + 31 - -108 + 2 ^ 103 + 144 - 152 + 95;
        ints[8] = 0x6d ^ 0x61;
        ints[9] = 0x17 ^ 4;
        ints[10] = 0x98 ^ 0x9e;
        ints[11] = 0xb5 ^ 0x89 ^ (0x1d ^ 0x2b);
        ints[12] = 0x69 ^ 0x6e;
        ints[13] = 0x91 ^ 0x80;
        ints[14] = 128 + 119 - 149 + 39 ^ 98 + 60 - 51 + 22;
        ints[15] = 0x44 ^ 0xc ^ (0x23 ^ 0x62);
        ints[16] = 0xb2 ^ 0xb8 ^ (0xa3 ^ 0xb9);
        ints[17] = 0x60 ^ 0x2d ^ (0x70 ^ 0x36);
        ints[18] = 0x92 ^ 0x9f;
        ints[19] = 0x60 ^ 0x6e;
        ints[20] = 0xb ^ 4;
        ints[21] = 0x80 ^ 0x92;
        ints[22] = 0xb8 ^ 0xac;
        ints[23] = 0x47 ^ 0x52;
        ints[24] = 0x8f ^ 0x98;
        ints[25] = 0x6f ^ 0x75 ^ "  ".length();
        ints[26] = 0x43 ^ 0x5a;
    }

    private static void initLinkTables() {
        // linkNames is sized by ints[7], which bounds every call-site number that bootstrap can
        // accept.
        linkNames = new String[ints[7]];
        // Descriptors are copied from strings into link slots under a different index mapping. For
        // example, strings[ints[4]] (index 3) becomes link ints[8].
        linkNames[ints[8]] = strings[ints[4]];
        linkNames[ints[3]] = strings[ints[5]];
        linkNames[ints[4]] = strings[ints[6]];
        linkNames[ints[9]] = strings[ints[10]];
        linkNames[ints[11]] = strings[ints[12]];
        linkNames[ints[13]] = strings[ints[14]];
        linkNames[ints[5]] = strings[ints[15]];
        linkNames[ints[15]] = strings[ints[11]];
        linkNames[ints[16]] = strings[ints[17]];
        linkNames[ints[10]] = strings[ints[8]];
        linkNames[ints[18]] = strings[ints[18]];
        linkNames[ints[12]] = strings[ints[19]];
        linkNames[ints[20]] = strings[ints[20]];
        linkNames[ints[17]] = strings[ints[16]];
        linkNames[ints[2]] = strings[ints[13]];
        linkNames[ints[0]] = strings[ints[21]];
        linkNames[ints[21]] = strings[ints[9]];
        linkNames[ints[6]] = strings[ints[22]];
        linkNames[ints[23]] = strings[ints[23]];
        linkNames[ints[14]] = strings[ints[7]];
        linkNames[ints[22]] = strings[ints[24]];
        linkNames[ints[19]] = strings[ints[25]];
        // Two field types only, so a field descriptor naming any index other than 0 or 1 throws
        // inside bootstrap.
        linkTypes = new Class[ints[3]];
        linkTypes[ints[0]] = PhaseType.class;
        linkTypes[ints[2]] = GameState.class;
    }


    /**
     * Slot 0. The static types in the invokeExact call must match the linked MethodType exactly,
     * (GameAPI)PhaseAdapter, or invocation throws WrongMethodTypeException.
     */
    private static PhaseAdapter toPhaseAdapter(GameAPI gameApi) {
        // A null cell means not yet linked. Two threads may both link, but keep lets only the
        // first result stick.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // A LinkageError is stored instead of thrown, so every later call to this helper
                // rethrows the same error without linking again.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(PhaseAdapter.class, GameAPI.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // Linkage.get throws a stored error first; otherwise the call site's target is invoked
            // with the exact argument and return types.
            return (PhaseAdapter) ((CallSite) linked.get()).getTarget().invokeExact(gameApi);
        } catch (Throwable throwable) {
            // pass rethrows the original throwable unchanged, including checked ones, so callers
            // see the target's own exception rather than a wrapper.
            throw Linkage.pass(throwable);
        }
    }

    // Handle to the bootstrap method above, cached like the call sites.
    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds a MethodHandle rather than a CallSite. Every other slot calls this before
        // linking, so a failure here makes all of them fail.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(IngamePhase.class, "", MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class)), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into matching LinkageErrors by failure so that
                // they can be cached like the errors of other slots.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached error if the lookup failed, which Linkage.site in the calling helper
        // lets through unchanged.
        return (MethodHandle) linked.get();
    }

    private static GameAPI toGameApi(MarioParty gameApi) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(GameAPI.class, MarioParty.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (GameAPI) ((CallSite) linked.get()).getTarget().invokeExact(gameApi);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 3. Several helpers, such as getMarioParty2 in slot 19, share this no-argument type but
     * link in separate slots, each with its own descriptor.
     */
    private static MarioParty getMarioParty() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(MarioParty.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (MarioParty) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static PhaseType ingamePhaseType() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(PhaseType.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (PhaseType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 5. It returns nothing, so invokeExact is called as a statement, which matches the void
     * return type the link requests.
     */
    private static void forEachPlayer(List<AbstractGamePlayer> players, Consumer<AbstractGamePlayer> consumer) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, List.class, Consumer.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(players, consumer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 6 returns a raw List; the constructor passes it on to forEachPlayer as a List of
     * AbstractGamePlayer.
     */
    private static List getPlayers(GameAPI gameApi) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(List.class, GameAPI.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(gameApi);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static GameAPI getGameApi(PhaseAdapter gameApi) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(GameAPI.class, PhaseAdapter.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (GameAPI) ((CallSite) linked.get()).getTarget().invokeExact(gameApi);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 8. It takes this phase and yields its PhaseAdapter view, which getGameApi then needs.
     */
    private static PhaseAdapter asPhaseAdapter(IngamePhase phase) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(PhaseAdapter.class, IngamePhase.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (PhaseAdapter) ((CallSite) linked.get()).getTarget().invokeExact(phase);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 9 is invoked once per player from the forEachPlayer consumer. After the first player it
     * reuses the cached link.
     */
    private static void onPlayer(MarioPlayer player) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, MarioPlayer.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void loadMap(GameAPI gameApi, Map map) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, GameAPI.class, Map.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(gameApi, map);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 13, with a MapAdapter and a string id. The constructor feeds it the adapter from
     * getMapAdapter in slot 14.
     */
    private static Map getMap(MapAdapter adapter, String id) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Map.class, MapAdapter.class, String.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(adapter, id);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MapAdapter getMapAdapter(GameAPI gameApi) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(MapAdapter.class, GameAPI.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (MapAdapter) ((CallSite) linked.get()).getTarget().invokeExact(gameApi);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void addRestartCallback(IngamePhase phase, Runnable runnable) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, IngamePhase.class, Runnable.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(phase, runnable);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void setPhase(MarioParty gameApi, Phase phase) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, MarioParty.class, Phase.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(gameApi, phase);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MarioParty getMarioParty2() {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(MarioParty.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (MarioParty) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void setupPhase(IngamePhase phase) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, IngamePhase.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(phase);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void setupListeners(IngamePhase phase) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, IngamePhase.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(phase);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 22 returns an int from the scheduler; the third argument is a primitive long, and the
     * linked type must say long.class, not Long.
     */
    private static int scheduleTask(CloudBasedCore core, Runnable runnable, long ms) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(int.class, CloudBasedCore.class, Runnable.class, long.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            // The (int) cast is what makes the call's return type int for invokeExact; a boxing or
            // widening cast would not match.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(core, runnable, ms);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static CloudBasedCore getCore() {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(CloudBasedCore.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void setState(MarioParty gameApi, GameState state) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, MarioParty.class, GameState.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(gameApi, state);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MarioParty getMarioParty3() {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(MarioParty.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (MarioParty) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static GameState getGameState() {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(GameState.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (GameState) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void initDiceManager(DiceManager manager) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, DiceManager.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(manager);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static DiceManager getDiceManager(MarioParty gameApi) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(DiceManager.class, MarioParty.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (DiceManager) ((CallSite) linked.get()).getTarget().invokeExact(gameApi);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MarioParty getMarioParty4() {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(MarioParty.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (MarioParty) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Holds a linked call site or handle per slot, or the error that linking it raised.
    private static final class Linkage {

        /**
         * Thirty slots shared by every helper; an index is fixed per helper, and two helpers that
         * reused one slot would get each other's call site.
         */
        private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(30);

        /**
         * The linked CallSite or MethodHandle, or null when linking failed.
         */
        private final Object value;

        /**
         * Set when linking failed; get then throws it in place of returning value.
         */
        private final LinkageError error;

        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first stored Linkage for a slot; the slot is re-read so a thread
         * that lost the race uses the winner's result.
         */
        private static Linkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        /**
         * Replays the stored LinkageError on every call, so a failed link fails the same way each
         * time.
         */
        private Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * info is (lookup, name, MethodType) as passed by each helper. The bootstrapper is invoked
         * with those values, and its result is validated before it is cached.
         */
        private static Object site(MethodHandle bootstrapper, Object... info) {
            try {
                Object callSite = bootstrapper.invokeWithArguments(info);
                // A null result also fails this check, which is how a bootstrap that returned null
                // is reported.
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // info[2] is the requested MethodType. A call site whose target differs would
                // later break invokeExact, so it is rejected here.
                if (!((CallSite) callSite).getTarget().type().equals(info[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error0) {
                throw error0;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrapper that takes a Lookup first and at least two parameters. Its
         * result is passed through an identity handle of type info[2], which casts the value to
         * that class.
         */
        private static Object constant(MethodHandle bootstrapper, Object... info) {
            try {
                if (bootstrapper.type().parameterCount() < 2 || bootstrapper.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>) info[2]).invoke(bootstrapper.invokeWithArguments(info));
                }
            } catch (Error error0) {
                throw error0;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Converts a reflective lookup exception into the LinkageError that the same failure would
         * raise during normal linking, so it can be stored in a slot.
         */
        private static LinkageError failure(ReflectiveOperationException ex) {
            // If the reflective exception already wraps a LinkageError, that error is reused as
            // is.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // IncompatibleClassChangeError is the fallback. The checks below narrow it to access,
            // method or field errors, and the most specific cause is attached.
            LinkageError err = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                err = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(ex.getMessage());
            }
            err.initCause(ex.getCause() == null ? ex : ex.getCause());
            return err;
        }

        /**
         * Erasure makes the cast to T unchecked, so any throwable, checked ones included, leaves
         * without wrapping. The RuntimeException return type lets callers write throw
         * Linkage.pass(...).
         */
        private static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }

    }


}
