/*
 * Builds a game phase whose constructor moves each listed player to a per-player location read
 * from the current map, passes each player's linked maximum-health value to a linked health
 * setter, then moves every player to one shared location and starts the phase. Almost every call
 * goes through a private static wrapper that lazily resolves a handle, caches it in one slot of a
 * shared atomic array, and invokes it with invokeExact. Resolution runs the bootstrap method,
 * which splits an entry of the descriptors table into owner class, member name, type and a kind
 * field. The static initializer fills constants, then strings, then descriptors, then classes, and
 * each table is indexed through the one before it.
 */
package net.galrevik.games.qsg.phase.deathmatch;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.gameapi.phase.PhaseAdapter;
import net.galrevik.games.qsg.QSG;
import net.galrevik.games.qsg.phase.ingame.IngameEventHandle;
import net.galrevik.games.qsg.phase.restarting.RestartingPhase;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * All of the phase's setup runs in the constructor; the class keeps no instance fields, only
 * static lookup tables and the wrappers that resolve and invoke linked members.
 */
public class DeathMatchPhase extends Phase {
    public DeathMatchPhase() {
        // The super arguments come from static wrappers because the instance cannot be used before
        // the super call returns; the static initializer has already filled strings by then, so
        // strings[0] is available. The last argument is the literal -1.
        super(getPhaseAdapter(getGameAPI(getQSG())), strings[0], phaseType(), -1);

        // A fresh IngameEventHandle is created for each phase instance and handed, with this
        // phase, to the target linked in cell 5.
        registerListener(this, new IngameEventHandle());
        // initialize and start share the (DeathMatchPhase)void shape but use separate cells, 6 and
        // 52, so each is resolved on its own.
        initialize(this);
        // RestartingPhase::new is passed as a Runnable, so each run of that Runnable constructs a
        // new RestartingPhase rather than reusing one instance.
        setEndAction(this, RestartingPhase::new);

        // The counter starts at 1 and goes up once per player, so the first player's key ends in
        // 1, the second's in 2, and so on.
        int i = 1;
        // The map is fetched once and reused for both the per-player lookups and the shared
        // location lookup below.
        Map map = getMap(getQsgForMap());
        // The player list is walked through linked iterator, hasNext and next targets instead of a
        // for-each loop; the raw Iterator type is why next returns Object.
        Iterator iterator = iterator(getPlayers(getGameAPIForPlayers(getQsgForPlayers())));
        while (hasNext(iterator)) {
            // The cast is needed because the next wrapper's exact type is (Iterator)Object; a list
            // element of another type would throw ClassCastException here.
            AbstractGamePlayer player = (AbstractGamePlayer) next(iterator);
            Location location;
            // The spawn map's value under the boxed key 1 is cast to HashMap and checked for a key
            // formed from strings[1] followed by the counter. For example, the third player gives
            // the key strings[1] followed by 3. A missing or non-HashMap value would fail here or
            // at the cast.
            if (containsKey((HashMap) getValue(getSpawnMap(map), boxInt(1)),
                    buildString(appendInt(appendString(new StringBuilder(), strings[1]), i)))) {
                // When the key is present, the location comes from the three-argument target with
                // group 1 and a key built from strings[2] plus the same counter.
                location = getLocation(map, 1,
                        buildStringForLocation(appendIntForLocation(appendStringForLocation(new StringBuilder(), strings[2]), i)));
            } else {
                // Otherwise the location is looked up by a single name built from strings[3] plus
                // the counter, without the group argument.
                location = getLocationByName(map,
                        buildStringForName(appendIntForName(appendStringForName(new StringBuilder(), strings[3]), i)));
            }

            // The offsets 0, 1.5 and 0 go through the wrapper's double parameters, so the integer
            // literals are widened before invokeExact sees them.
            location = add(location, 0, 1.5, 0);
            // The boolean result of the teleport target is discarded, so a failed move does not
            // stop the loop.
            teleport(getPlayer(player), location);

            // The counter goes up after the teleport and before the health call, so the health
            // step does not affect which key the next player gets.
            i++;

            // The value from the maximum-health target is passed straight to the health setter;
            // the two Player lookups go through separate cells, 35 and 37, though they share one
            // type.
            setHealth(getPlayerForHealth(player), getMaxHealth(getPlayerForMaxHealth(player)));
        }

        // One shared location is resolved after the per-player loop, so every player's earlier
        // per-player move is followed by a move to this same point.
        Location spawn;
        // The same two-way choice as in the loop, but with fixed keys strings[4], strings[5] and
        // strings[6] and no counter suffix.
        if (containsKeyForSpawn((HashMap) getValueForSpawn(getSpawnMapForSpawn(map), boxIntForSpawn(1)), strings[4])) {
            spawn = getLocationForSpawn(map, 1, strings[5]);
        } else {
            spawn = getLocationByNameForSpawn(map, strings[6]);
        }

        // The player list is fetched again through its own chain of cells, 44 to 47, rather than
        // reusing the first iterator, which is already exhausted.
        Iterator spawnIterator = iteratorForSpawn(getPlayersForSpawn(getGameAPIForSpawn(getQsgForSpawn())));
        while (hasNextSpawn(spawnIterator)) {
            AbstractGamePlayer player = (AbstractGamePlayer) nextSpawn(spawnIterator);
            teleportSpawn(getPlayerForSpawn(player), spawn);
        }

        // start runs last, after every player has been moved, so anything it triggers sees players
        // at the shared location.
        start(this);
    }

    /**
     * Turns a Base64 text into a string by hashing the key's UTF-8 bytes into key material and
     * decrypting with the cipher named in the call; any failure prints a stack trace and yields
     * null.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            // The digest output becomes the key bytes, so keys of any length map to a key of the
            // digest's fixed size.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // Steps run in order: Base64-decode the UTF-8 bytes of obj, decrypt them, then read
            // the plaintext bytes as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Returning null means a failed entry is stored as null in strings, and code that
            // later reads it fails there instead of here.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptCipher but with DES, whose keys are 8 bytes; Arrays.copyOf keeps the
     * first 8 digest bytes, or pads with zeros if the digest is shorter.
     */
    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes obj to UTF-8 text, then XORs each char with the key's chars in a repeating
     * cycle; unlike the other two decoders it does not catch exceptions, so bad Base64 propagates
     * as IllegalArgumentException.
     */
    private static String decryptXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        // The key is used as chars, not bytes, so each XOR works on 16-bit char values.
        char[] bytes = key.toCharArray();
        int j = 0;
        for (char b : obj.toCharArray()) {
            // The index j modulo the key length repeats the key. For a key of length 3, chars 0,
            // 1, 2 use key chars 0, 1, 2, and char 3 wraps back to key char 0.
            stringBuilder.append((char) ((int) b ^ bytes[j % bytes.length]));
            j++;
        }
        // The result has exactly as many chars as the decoded text, since each input char yields
        // one output char.
        return String.valueOf(stringBuilder);
    }

    /**
     * Holds the decoded texts, indexed through constants; read by the constructor, by bootstrap
     * for the field separator, and by initDescriptors.
     */
    private static String[] strings;
    /**
     * Integer table from initConstants that supplies every array size and index used by the other
     * initializers.
     */
    private static int[] constants;
    /**
     * Field types for the getter and setter branches of bootstrap, looked up by the number in a
     * descriptor's third field.
     */
    private static Class[] classes;
    /**
     * Member descriptors, each a separator-joined record of owner class, member name, type and
     * kind, indexed by the invokedName that bootstrap parses.
     */
    private static String[] descriptors;

    /**
     * Fills 38 slots from integer expressions evaluated at class initialization; slots 1 to 4 come
     * from string lengths, giving -1, 1, 2 and 3.
     */
    private static void initConstants() {
        constants = new int[38];
        // Java's precedence applies here: the parenthesized XORs are evaluated first, then ~, then
        // &.
        constants[0] = (0x5a ^ 0xd) & ~(0x56 ^ 1);
        constants[1] = -" ".length();
        constants[2] = " ".length();
        constants[3] = "  ".length();
        constants[4] = "   ".length();
        constants[5] = 0xf9 ^ 0xa2 ^ (0xdc ^ 0x83);
        constants[6] = 0xe6 ^ 0xb2 ^ (0x61 ^ 0x30);
        constants[7] = 0x16 ^ 0x3b ^ (0x22 ^ 9);
        constants[8] = 0x37 ^ 0x30;
        // Because + and - bind tighter than ^ in Java, each side of the ^ is summed first and only
        // the two sums are XORed.
        constants[9] = 129 + 37 - 19 + 19 ^ 12 + 48 - -112 + 14;
        constants[10] = 104 + 40 - 22 + 55 ^ 141 + 116 - 161 + 69;
        constants[11] = 0x7d ^ 0x75;
        constants[12] = 0x8a ^ 0x81;
        constants[13] = 0x73 ^ 0x3e ^ (0x12 ^ 0x56);
        constants[14] = 0x78 ^ 0x28 ^ (0xc9 ^ 0x88);
        constants[15] = 0x85 ^ 0x8f;
        constants[16] = 61 + 49 - -27 + 40 ^ 114 + 110 - 95 + 39;
        constants[17] = 0x26 ^ 0x36 ^ (0xa4 ^ 0xb9);
        constants[18] = 0xaa ^ 0xa6;
        constants[19] = 0x68 ^ 0x7b;
        constants[20] = 0x2a ^ 0x1d ^ (0x97 ^ 0xae);
        constants[21] = 0x7b ^ 0x75 ^ (0x48 ^ 0x56);
        constants[22] = 0x13 ^ 0x1c;
        constants[23] = 0x47 ^ 0x55;
        constants[24] = 0x7a ^ 0x6d;
        constants[25] = 0xa6 ^ 0xb3;
        constants[26] = 0x13 ^ 5;
        constants[27] = 0xfe ^ 0xbe ^ (7 ^ 0x5f);
        constants[28] = 128 + 42 - 162 + 210 ^ 2 + 18 - -126 + 46;
        constants[29] = 9 + 19 - -103 + 3 ^ 75 + 65 - 16 + 33;
        constants[30] = 0xd2 ^ 0xc3 ^ (0x42 ^ 0x4e);
        constants[31] = 69 + 1 - -65 + 26 ^ 182 + 25 - 35 + 19;
        constants[32] = 0x82 ^ 0xc7 ^ (0xc6 ^ 0x9c);
        constants[33] = 0x89 ^ 0x91 ^ (0x76 ^ 0x4e);
        constants[34] = 0x52 ^ 0x73;
        constants[35] = 142 + 19 - 114 + 105 ^ 85 + 50 - 36 + 87;
        constants[36] = 0x26 ^ 5;
        constants[37] = 0x86 ^ 0xa2;
    }

    /**
     * The array size comes from constants[37], and each listed slot gets the result of one of the
     * three decoders; any slot not listed stays null.
     */
    private static void initStrings() {
        strings = new String[constants[37]];
        strings[constants[0]] = decryptDes("", "");
        strings[constants[2]] = decryptCipher("", "");
        strings[constants[3]] = decryptDes("", "");
        strings[constants[4]] = decryptXor("", "");
        strings[constants[5]] = decryptCipher("", "");
        strings[constants[6]] = decryptCipher("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[8]] = decryptCipher("", "");
        strings[constants[11]] = decryptXor("", "");
        strings[constants[13]] = decryptXor("", "");
        strings[constants[15]] = decryptXor("", "");
        strings[constants[12]] = decryptCipher("", "");
        strings[constants[18]] = decryptCipher("", "");
        strings[constants[17]] = decryptDes("", "");
        strings[constants[20]] = decryptDes("", "");
        strings[constants[22]] = decryptXor("", "");
        strings[constants[21]] = decryptCipher("", "");
        strings[constants[14]] = decryptDes("", "");
        strings[constants[23]] = decryptCipher("", "");
        strings[constants[19]] = decryptXor("", "");
        strings[constants[10]] = decryptXor("", "");
        strings[constants[25]] = decryptDes("", "");
        strings[constants[26]] = decryptXor("", "");
        strings[constants[24]] = decryptXor("", "");
        strings[constants[27]] = decryptXor("", "");
        strings[constants[16]] = decryptCipher("", "");
        strings[constants[28]] = decryptXor("", "");
        strings[constants[29]] = decryptDes("", "");
        strings[constants[9]] = decryptCipher("", "");
        strings[constants[30]] = decryptCipher("", "");
        strings[constants[31]] = decryptXor("", "");
        strings[constants[32]] = decryptDes("", "");
        strings[constants[33]] = decryptCipher("", "");
        strings[constants[34]] = decryptXor("", "");
        strings[constants[35]] = decryptCipher("", "");
        strings[constants[36]] = decryptCipher("", "");
    }

    /**
     * Copies entries of strings into descriptors under a different index order, so it must run
     * after initStrings; the array size comes from constants[9].
     */
    private static void initDescriptors() {
        descriptors = new String[constants[9]];
        descriptors[constants[10]] = strings[constants[11]];
        descriptors[constants[12]] = strings[constants[13]];
        descriptors[constants[14]] = strings[constants[15]];
        descriptors[constants[16]] = strings[constants[12]];
        descriptors[constants[17]] = strings[constants[18]];
        descriptors[constants[19]] = strings[constants[17]];
        descriptors[constants[15]] = strings[constants[20]];
        descriptors[constants[21]] = strings[constants[22]];
        descriptors[constants[0]] = strings[constants[21]];
        descriptors[constants[20]] = strings[constants[14]];
        descriptors[constants[18]] = strings[constants[23]];
        descriptors[constants[11]] = strings[constants[19]];
        descriptors[constants[24]] = strings[constants[10]];
        descriptors[constants[8]] = strings[constants[25]];
        descriptors[constants[6]] = strings[constants[26]];
        descriptors[constants[13]] = strings[constants[24]];
        descriptors[constants[23]] = strings[constants[27]];
        descriptors[constants[27]] = strings[constants[16]];
        descriptors[constants[5]] = strings[constants[28]];
        descriptors[constants[28]] = strings[constants[29]];
        descriptors[constants[22]] = strings[constants[9]];
        descriptors[constants[2]] = strings[constants[30]];
        descriptors[constants[3]] = strings[constants[31]];
        descriptors[constants[7]] = strings[constants[32]];
        descriptors[constants[25]] = strings[constants[33]];
        descriptors[constants[29]] = strings[constants[34]];
        descriptors[constants[4]] = strings[constants[35]];
        descriptors[constants[26]] = strings[constants[36]];
    }

    /**
     * The array length is constants[2], the length of a one-space string, so it has a single slot,
     * holding PhaseType.class.
     */
    private static void initClasses() {
        classes = new Class[constants[2]];
        classes[constants[0]] = PhaseType.class;
    }

    static {
        // The order is required: strings uses constants for its indexes, descriptors copies from
        // strings, and bootstrap reads all of them.
        initConstants();
        initStrings();
        initDescriptors();
        initClasses();
    }

    // Resolves an encoded member descriptor into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String invokedName, MethodType invokedType) throws NoSuchMethodException, IllegalAccessException {
        // invokedName is parsed as a decimal index into descriptors, so a non-numeric name throws
        // NumberFormatException, which the catch below turns into a null result.
        try {
            // The split yields at least four fields: owner class name, member name, type, and a
            // kind field whose length alone selects the lookup.
            String[] descriptor = descriptors[Integer.parseInt(invokedName)].split(strings[7]);
            Class<?> row = Class.forName(descriptor[0]);
            String text = descriptor[1];
            MethodHandle methodHandle = null;
            // Lengths 0 to 2 mean methods and 3 to 6 or more mean fields. For example, a kind
            // field of length 2 gives findVirtual, and one of length 4 gives findStaticGetter.
            int status = descriptor[3].length();
            if (status <= 2) {
                // For method kinds the third field is a JVM method descriptor string, parsed with
                // this class's loader so the game's types can be resolved.
                MethodType asGroup = MethodType.fromMethodDescriptorString(descriptor[2], DeathMatchPhase.class.getClassLoader());
                if (status == 2) {
                    methodHandle = lookup.findVirtual(row, text, asGroup);
                } else {
                    // Lengths 0 and 1 both reach this branch, so either gives a static method.
                    methodHandle = lookup.findStatic(row, text, asGroup);
                }
            } else {
                // For field kinds the third field is instead a decimal index into classes, which
                // supplies the field's type.
                Class<?> asGroup = classes[Integer.parseInt(descriptor[2])];
                if (status == 3) {
                    methodHandle = lookup.findGetter(row, text, asGroup);
                } else if (status == 4) {
                    methodHandle = lookup.findStaticGetter(row, text, asGroup);
                } else if (status == 5) {
                    methodHandle = lookup.findSetter(row, text, asGroup);
                } else {
                    // Any length of 6 or more falls through to the static setter.
                    methodHandle = lookup.findStaticSetter(row, text, asGroup);
                }
            }
            // A ConstantCallSite never changes its target, so the site cached by the wrappers
            // stays valid for the life of the class.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Returning null rather than throwing hands the failure to Linkage.site, which rejects
            // a non-CallSite with a ClassCastException wrapped in BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Every wrapper below follows this pattern: read its own cell, and if it is empty, link a call
     * site and store it, or store the linkage error. The cached site's target is then invoked with
     * exactly the declared argument and return types. This one uses cell 0 and the
     * (GameAPI)PhaseAdapter type.
     */
    private static PhaseAdapter getPhaseAdapter(GameAPI gameAPI) {
        // A null cell means no earlier call has finished linking; once keep stores a value, later
        // calls skip linking.
        Linkage link = Linkage.cells.get(0);
        if (link == null) {
            try {
                // site receives the bootstrap handle plus the three bootstrap arguments, and
                // checks that the resulting target's type equals getPhaseAdapter_(), the fourth
                // argument.
                link = Linkage.keep(0, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getPhaseAdapter_()), null);
            } catch (LinkageError fail) {
                // Caching the failure means every later call rethrows the same LinkageError from
                // link.get() instead of trying to link again.
                link = Linkage.keep(0, null, fail);
            }
        }
        try {
            // invokeExact needs the static argument and return types to match the handle type
            // exactly; the PhaseAdapter cast and the GameAPI parameter supply
            // (GameAPI)PhaseAdapter, which site already verified.
            return (PhaseAdapter) ((CallSite) link.get()).getTarget().invokeExact(gameAPI);
        } catch (Throwable th) {
            // pass rethrows whatever the target threw, checked or not, without wrapping it; the
            // throw statement exists only to satisfy the compiler.
            throw Linkage.pass(th);
        }
    }

    /**
     * The one-parameter type used both to check the linked site and to shape the invokeExact call
     * in getPhaseAdapter.
     */
    private static MethodType getPhaseAdapter_() {
        Class<?>[] params = {GameAPI.class};
        return MethodType.methodType(PhaseAdapter.class, params);
    }

    /**
     * Uses cell 2, because cell 1 holds the bootstrap handle itself. The same (QSG)GameAPI type is
     * also linked separately in cells 12 and 46.
     */
    private static GameAPI getGameAPI(QSG qsg) {
        Linkage link = Linkage.cells.get(2);
        if (link == null) {
            try {
                link = Linkage.keep(2, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getGameAPI_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(2, null, fail);
            }
        }
        try {
            // The GameAPI cast is needed for invokeExact to see a GameAPI return type; a cast to a
            // supertype would not match.
            return (GameAPI) ((CallSite) link.get()).getTarget().invokeExact(qsg);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Shared by three wrappers, each with its own cell.
     */
    private static MethodType getGameAPI_() {
        Class<?>[] params = {QSG.class};
        return MethodType.methodType(GameAPI.class, params);
    }

    /**
     * A no-argument target resolved in cell 3; the same shape is linked again in cells 9, 13 and
     * 47, one per call position in the constructor.
     */
    private static QSG getQSG() {
        Linkage link = Linkage.cells.get(3);
        if (link == null) {
            try {
                link = Linkage.keep(3, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getQSG_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(3, null, fail);
            }
        }
        try {
            return (QSG) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * An empty parameter array gives a ()QSG type, which fits a static method or a static getter.
     */
    private static MethodType getQSG_() {
        Class<?>[] params = {};
        return MethodType.methodType(QSG.class, params);
    }

    /**
     * A ()PhaseType target in cell 4. A static getter of a PhaseType field, as bootstrap can build
     * through classes, has exactly this shape.
     */
    private static PhaseType phaseType() {
        Linkage link = Linkage.cells.get(4);
        if (link == null) {
            try {
                link = Linkage.keep(4, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getPhaseType_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(4, null, fail);
            }
        }
        try {
            return (PhaseType) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Return type PhaseType with no parameters; site compares this object with the linked target's
     * type using equals.
     */
    private static MethodType getPhaseType_() {
        Class<?>[] params = {};
        return MethodType.methodType(PhaseType.class, params);
    }

    /**
     * Cell 5. Since the handle returns void, the result of invokeExact is not used, which matches
     * the void return in the type.
     */
    private static void registerListener(DeathMatchPhase that, BukkitHandler bukkitHandler) {
        Linkage link = Linkage.cells.get(5);
        if (link == null) {
            try {
                link = Linkage.keep(5, Linkage.site(bootstrap(), MethodHandles.lookup(), "", registerListener_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(5, null, fail);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(that, bukkitHandler);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * The receiver type comes first, matching how a virtual method handle places the instance
     * before its parameters.
     */
    private static MethodType registerListener_() {
        Class<?>[] params = {DeathMatchPhase.class, BukkitHandler.class};
        return MethodType.methodType(void.class, params);
    }

    /**
     * Cell 6. The constructor calls it between registering the handler and setting the end action.
     */
    private static void initialize(DeathMatchPhase that) {
        Linkage link = Linkage.cells.get(6);
        if (link == null) {
            try {
                link = Linkage.keep(6, Linkage.site(bootstrap(), MethodHandles.lookup(), "", initialize_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(6, null, fail);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(that);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Shared with start, which links it separately in cell 52.
     */
    private static MethodType initialize_() {
        Class<?>[] params = {DeathMatchPhase.class};
        return MethodType.methodType(void.class, params);
    }

    /**
     * Cell 7; the Runnable is passed through as-is, so the handle receives the method reference
     * the constructor built.
     */
    private static void setEndAction(DeathMatchPhase that, Runnable runnable) {
        Linkage link = Linkage.cells.get(7);
        if (link == null) {
            try {
                link = Linkage.keep(7, Linkage.site(bootstrap(), MethodHandles.lookup(), "", setEndAction_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(7, null, fail);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(that, runnable);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * The Runnable parameter must be declared as Runnable, not as a subtype, for the type check in
     * site to pass.
     */
    private static MethodType setEndAction_() {
        Class<?>[] params = {DeathMatchPhase.class, Runnable.class};
        return MethodType.methodType(void.class, params);
    }

    /**
     * Cell 8, called once per constructor run to get the map both lookup passes use.
     */
    private static Map getMap(QSG qsg) {
        Linkage link = Linkage.cells.get(8);
        if (link == null) {
            try {
                link = Linkage.keep(8, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getMap_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(8, null, fail);
            }
        }
        try {
            return (Map) ((CallSite) link.get()).getTarget().invokeExact(qsg);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * A (QSG)Map type; Map here is the game API's type, not java.util.Map, as the imports show.
     */
    private static MethodType getMap_() {
        Class<?>[] params = {QSG.class};
        return MethodType.methodType(Map.class, params);
    }

    /**
     * Cell 9 links the same ()QSG shape as getQSG but is cached apart, so a failure here does not
     * affect cell 3.
     */
    private static QSG getQsgForMap() {
        Linkage link = Linkage.cells.get(9);
        if (link == null) {
            try {
                link = Linkage.keep(9, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getQSG_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(9, null, fail);
            }
        }
        try {
            return (QSG) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 10. It takes the raw List from getPlayers and returns the raw Iterator the first loop
     * walks.
     */
    private static Iterator iterator(List list) {
        Linkage link = Linkage.cells.get(10);
        if (link == null) {
            try {
                link = Linkage.keep(10, Linkage.site(bootstrap(), MethodHandles.lookup(), "", iterator_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(10, null, fail);
            }
        }
        try {
            return (Iterator) ((CallSite) link.get()).getTarget().invokeExact(list);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Raw List and Iterator types are used so the handle type matches an interface method on
     * erased types.
     */
    private static MethodType iterator_() {
        Class<?>[] params = {List.class};
        return MethodType.methodType(Iterator.class, params);
    }

    /**
     * Cell 11, called with the GameAPI from cell 12 to get the list for the per-player loop.
     */
    private static List getPlayers(GameAPI gameAPI) {
        Linkage link = Linkage.cells.get(11);
        if (link == null) {
            try {
                link = Linkage.keep(11, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getPlayers_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(11, null, fail);
            }
        }
        try {
            return (List) ((CallSite) link.get()).getTarget().invokeExact(gameAPI);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Type (GameAPI)List, shared with getPlayersForSpawn in cell 45.
     */
    private static MethodType getPlayers_() {
        Class<?>[] params = {GameAPI.class};
        return MethodType.methodType(List.class, params);
    }

    /**
     * Cell 12: the same type as getGameAPI, used only to reach the player list for the first loop.
     */
    private static GameAPI getGameAPIForPlayers(QSG qsg) {
        Linkage link = Linkage.cells.get(12);
        if (link == null) {
            try {
                link = Linkage.keep(12, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getGameAPI_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(12, null, fail);
            }
        }
        try {
            return (GameAPI) ((CallSite) link.get()).getTarget().invokeExact(qsg);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 13: the QSG source for the first player loop.
     */
    private static QSG getQsgForPlayers() {
        Linkage link = Linkage.cells.get(13);
        if (link == null) {
            try {
                link = Linkage.keep(13, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getQSG_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(13, null, fail);
            }
        }
        try {
            return (QSG) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 14. The cast to primitive boolean matters, since invokeExact with a Boolean cast would
     * not match the handle's boolean return.
     */
    private static boolean hasNext(Iterator iterator) {
        Linkage link = Linkage.cells.get(14);
        if (link == null) {
            try {
                link = Linkage.keep(14, Linkage.site(bootstrap(), MethodHandles.lookup(), "", hasNext_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(14, null, fail);
            }
        }
        try {
            return (boolean) ((CallSite) link.get()).getTarget().invokeExact(iterator);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Type (Iterator)boolean, shared with hasNextSpawn in cell 48.
     */
    private static MethodType hasNext_() {
        Class<?>[] params = {Iterator.class};
        return MethodType.methodType(boolean.class, params);
    }

    /**
     * Cell 15. The cast to Object looks redundant, but invokeExact uses it as the exact return
     * type.
     */
    private static Object next(Iterator iterator) {
        Linkage link = Linkage.cells.get(15);
        if (link == null) {
            try {
                link = Linkage.keep(15, Linkage.site(bootstrap(), MethodHandles.lookup(), "", next_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(15, null, fail);
            }
        }
        try {
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(iterator);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Type (Iterator)Object, shared with nextSpawn in cell 49.
     */
    private static MethodType next_() {
        Class<?>[] params = {Iterator.class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * Cell 16. It takes a HashMap rather than the Map interface, so the handle type must name
     * HashMap exactly.
     */
    private static boolean containsKey(HashMap hashMap, Object obj) {
        Linkage link = Linkage.cells.get(16);
        if (link == null) {
            try {
                link = Linkage.keep(16, Linkage.site(bootstrap(), MethodHandles.lookup(), "", containsKey_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(16, null, fail);
            }
        }
        try {
            return (boolean) ((CallSite) link.get()).getTarget().invokeExact(hashMap, obj);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Type (HashMap,Object)boolean, shared with containsKeyForSpawn in cell 38.
     */
    private static MethodType containsKey_() {
        Class<?>[] params = {HashMap.class, Object.class};
        return MethodType.methodType(boolean.class, params);
    }

    /**
     * Cell 17. The result is Object, so the caller casts it to HashMap before using it as the
     * inner map.
     */
    private static Object getValue(HashMap hashMap, Object obj) {
        Linkage link = Linkage.cells.get(17);
        if (link == null) {
            try {
                link = Linkage.keep(17, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getValue_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(17, null, fail);
            }
        }
        try {
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(hashMap, obj);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Type (HashMap,Object)Object, shared with getValueForSpawn in cell 39.
     */
    private static MethodType getValue_() {
        Class<?>[] params = {HashMap.class, Object.class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * Cell 18: the outer HashMap whose values are themselves maps keyed by strings.
     */
    private static HashMap getSpawnMap(Map map) {
        Linkage link = Linkage.cells.get(18);
        if (link == null) {
            try {
                link = Linkage.keep(18, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getSpawnMap_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(18, null, fail);
            }
        }
        try {
            return (HashMap) ((CallSite) link.get()).getTarget().invokeExact(map);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Type (Map)HashMap, shared with getSpawnMapForSpawn in cell 40.
     */
    private static MethodType getSpawnMap_() {
        Class<?>[] params = {Map.class};
        return MethodType.methodType(HashMap.class, params);
    }

    /**
     * Cell 19. The constructor passes 1, and the boxed result is the key into the outer spawn map.
     */
    private static Integer boxInt(int n0) {
        Linkage link = Linkage.cells.get(19);
        if (link == null) {
            try {
                link = Linkage.keep(19, Linkage.site(bootstrap(), MethodHandles.lookup(), "", boxInt_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(19, null, fail);
            }
        }
        try {
            return (Integer) ((CallSite) link.get()).getTarget().invokeExact(n0);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Type (int)Integer, the shape of a static boxing method, shared with boxIntForSpawn in cell
     * 41.
     */
    private static MethodType boxInt_() {
        Class<?>[] params = {int.class};
        return MethodType.methodType(Integer.class, params);
    }

    /**
     * Cell 20: turns the builder filled by appendString and appendInt into the key for
     * containsKey.
     */
    private static String buildString(StringBuilder sb) {
        Linkage link = Linkage.cells.get(20);
        if (link == null) {
            try {
                link = Linkage.keep(20, Linkage.site(bootstrap(), MethodHandles.lookup(), "", buildString_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(20, null, fail);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(sb);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Type (StringBuilder)String, shared by the three key-building chains in cells 20, 24 and 28.
     */
    private static MethodType buildString_() {
        Class<?>[] params = {StringBuilder.class};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Cell 21. The builder returned is passed on to buildString, so the chain depends on the
     * target returning a builder holding the appended text.
     */
    private static StringBuilder appendInt(StringBuilder sb, int n0) {
        Linkage link = Linkage.cells.get(21);
        if (link == null) {
            try {
                link = Linkage.keep(21, Linkage.site(bootstrap(), MethodHandles.lookup(), "", appendInt_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(21, null, fail);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(sb, n0);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Type (StringBuilder,int)StringBuilder, shared with cells 25 and 29.
     */
    private static MethodType appendInt_() {
        Class<?>[] params = {StringBuilder.class, int.class};
        return MethodType.methodType(StringBuilder.class, params);
    }

    /**
     * Cell 22. It is applied first in each chain, so the prefix string comes before the counter in
     * the key.
     */
    private static StringBuilder appendString(StringBuilder sb, String string) {
        Linkage link = Linkage.cells.get(22);
        if (link == null) {
            try {
                link = Linkage.keep(22, Linkage.site(bootstrap(), MethodHandles.lookup(), "", appendString_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(22, null, fail);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(sb, string);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Type (StringBuilder,String)StringBuilder, shared with cells 26 and 30.
     */
    private static MethodType appendString_() {
        Class<?>[] params = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, params);
    }

    /**
     * Cell 23, used when the inner map has the counter key; it passes the map, the group number 1
     * and the built key.
     */
    private static Location getLocation(Map map, int n0, String string) {
        Linkage link = Linkage.cells.get(23);
        if (link == null) {
            try {
                link = Linkage.keep(23, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getLocation_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(23, null, fail);
            }
        }
        try {
            return (Location) ((CallSite) link.get()).getTarget().invokeExact(map, n0, string);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Type (Map,int,String)Location, shared with getLocationForSpawn in cell 42.
     */
    private static MethodType getLocation_() {
        Class<?>[] params = {Map.class, int.class, String.class};
        return MethodType.methodType(Location.class, params);
    }

    /**
     * Cell 24: the string step of the chain that builds the key passed to getLocation.
     */
    private static String buildStringForLocation(StringBuilder sb) {
        Linkage link = Linkage.cells.get(24);
        if (link == null) {
            try {
                link = Linkage.keep(24, Linkage.site(bootstrap(), MethodHandles.lookup(), "", buildString_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(24, null, fail);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(sb);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 25: the counter step of the same chain.
     */
    private static StringBuilder appendIntForLocation(StringBuilder sb, int n0) {
        Linkage link = Linkage.cells.get(25);
        if (link == null) {
            try {
                link = Linkage.keep(25, Linkage.site(bootstrap(), MethodHandles.lookup(), "", appendInt_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(25, null, fail);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(sb, n0);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 26: the prefix step of that chain, applied to strings[2].
     */
    private static StringBuilder appendStringForLocation(StringBuilder sb, String string) {
        Linkage link = Linkage.cells.get(26);
        if (link == null) {
            try {
                link = Linkage.keep(26, Linkage.site(bootstrap(), MethodHandles.lookup(), "", appendString_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(26, null, fail);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(sb, string);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 27, the fallback when the inner map lacks the key; it takes only the map and a built
     * name.
     */
    private static Location getLocationByName(Map map, String string) {
        Linkage link = Linkage.cells.get(27);
        if (link == null) {
            try {
                link = Linkage.keep(27, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getLocationByName_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(27, null, fail);
            }
        }
        try {
            return (Location) ((CallSite) link.get()).getTarget().invokeExact(map, string);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Type (Map,String)Location, shared with getLocationByNameForSpawn in cell 43.
     */
    private static MethodType getLocationByName_() {
        Class<?>[] params = {Map.class, String.class};
        return MethodType.methodType(Location.class, params);
    }

    /**
     * Cell 28: the string step of the fallback name chain.
     */
    private static String buildStringForName(StringBuilder sb) {
        Linkage link = Linkage.cells.get(28);
        if (link == null) {
            try {
                link = Linkage.keep(28, Linkage.site(bootstrap(), MethodHandles.lookup(), "", buildString_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(28, null, fail);
            }
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(sb);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 29: the counter step of the fallback name chain.
     */
    private static StringBuilder appendIntForName(StringBuilder sb, int n0) {
        Linkage link = Linkage.cells.get(29);
        if (link == null) {
            try {
                link = Linkage.keep(29, Linkage.site(bootstrap(), MethodHandles.lookup(), "", appendInt_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(29, null, fail);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(sb, n0);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 30: the prefix step of the fallback chain, applied to strings[3].
     */
    private static StringBuilder appendStringForName(StringBuilder sb, String string) {
        Linkage link = Linkage.cells.get(30);
        if (link == null) {
            try {
                link = Linkage.keep(30, Linkage.site(bootstrap(), MethodHandles.lookup(), "", appendString_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(30, null, fail);
            }
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(sb, string);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 31. The Location parameter is named y but is the location the offsets apply to; the
     * three doubles are declared as double so int literals at the call site widen before
     * invokeExact.
     */
    private static org.bukkit.Location add(Location y, double addX, double addY, double addZ) {
        Linkage link = Linkage.cells.get(31);
        if (link == null) {
            try {
                link = Linkage.keep(31, Linkage.site(bootstrap(), MethodHandles.lookup(), "", add_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(31, null, fail);
            }
        }
        try {
            return (org.bukkit.Location) ((CallSite) link.get()).getTarget().invokeExact(y, addX, addY, addZ);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Type (Location,double,double,double)Location; a float or int parameter here would fail the
     * exact type check.
     */
    private static MethodType add_() {
        Class<?>[] params = {Location.class, double.class, double.class, double.class};
        return MethodType.methodType(Location.class, params);
    }

    /**
     * Cell 32, used in the per-player loop. The caller ignores the returned boolean.
     */
    private static boolean teleport(Player player, org.bukkit.Location location) {
        Linkage link = Linkage.cells.get(32);
        if (link == null) {
            try {
                link = Linkage.keep(32, Linkage.site(bootstrap(), MethodHandles.lookup(), "", teleport_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(32, null, fail);
            }
        }
        try {
            return (boolean) ((CallSite) link.get()).getTarget().invokeExact(player, location);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Type (Player,Location)boolean, shared with teleportSpawn in cell 50.
     */
    private static MethodType teleport_() {
        Class<?>[] params = {Player.class, org.bukkit.Location.class};
        return MethodType.methodType(boolean.class, params);
    }

    /**
     * Cell 33: gets the Player passed to teleport in the first loop.
     */
    private static org.bukkit.entity.Player getPlayer(AbstractGamePlayer abstractGamePlayer) {
        Linkage link = Linkage.cells.get(33);
        if (link == null) {
            try {
                link = Linkage.keep(33, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getPlayer_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(33, null, fail);
            }
        }
        try {
            return (org.bukkit.entity.Player) ((CallSite) link.get()).getTarget().invokeExact(abstractGamePlayer);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Type (AbstractGamePlayer)Player, shared by the Player lookups in cells 35, 37 and 51.
     */
    private static MethodType getPlayer_() {
        Class<?>[] params = {AbstractGamePlayer.class};
        return MethodType.methodType(Player.class, params);
    }

    /**
     * Cell 34. The double comes straight from getMaxHealth, and the void result leaves nothing to
     * cast.
     */
    private static void setHealth(Player player, double health) {
        Linkage link = Linkage.cells.get(34);
        if (link == null) {
            try {
                link = Linkage.keep(34, Linkage.site(bootstrap(), MethodHandles.lookup(), "", setHealth_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(34, null, fail);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(player, health);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Type (Player,double)void.
     */
    private static MethodType setHealth_() {
        Class<?>[] params = {Player.class, double.class};
        return MethodType.methodType(void.class, params);
    }

    /**
     * Cell 35: gets the Player that receives the health value.
     */
    private static org.bukkit.entity.Player getPlayerForHealth(AbstractGamePlayer abstractGamePlayer) {
        Linkage link = Linkage.cells.get(35);
        if (link == null) {
            try {
                link = Linkage.keep(35, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getPlayer_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(35, null, fail);
            }
        }
        try {
            return (org.bukkit.entity.Player) ((CallSite) link.get()).getTarget().invokeExact(abstractGamePlayer);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 36. The primitive double cast gives invokeExact the handle's exact return type.
     */
    private static double getMaxHealth(Player player) {
        Linkage link = Linkage.cells.get(36);
        if (link == null) {
            try {
                link = Linkage.keep(36, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getMaxHealth_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(36, null, fail);
            }
        }
        try {
            return (double) ((CallSite) link.get()).getTarget().invokeExact(player);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Type (Player)double.
     */
    private static MethodType getMaxHealth_() {
        Class<?>[] params = {Player.class};
        return MethodType.methodType(double.class, params);
    }

    /**
     * Cell 37: gets the Player whose value feeds setHealth.
     */
    private static org.bukkit.entity.Player getPlayerForMaxHealth(AbstractGamePlayer abstractGamePlayer) {
        Linkage link = Linkage.cells.get(37);
        if (link == null) {
            try {
                link = Linkage.keep(37, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getPlayer_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(37, null, fail);
            }
        }
        try {
            return (org.bukkit.entity.Player) ((CallSite) link.get()).getTarget().invokeExact(abstractGamePlayer);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 38: the key check for the shared location, using the fixed key strings[4].
     */
    private static boolean containsKeyForSpawn(HashMap hashMap, Object obj) {
        Linkage link = Linkage.cells.get(38);
        if (link == null) {
            try {
                link = Linkage.keep(38, Linkage.site(bootstrap(), MethodHandles.lookup(), "", containsKey_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(38, null, fail);
            }
        }
        try {
            return (boolean) ((CallSite) link.get()).getTarget().invokeExact(hashMap, obj);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 39: reads the inner map for group 1 in the shared-location lookup.
     */
    private static Object getValueForSpawn(HashMap hashMap, Object obj) {
        Linkage link = Linkage.cells.get(39);
        if (link == null) {
            try {
                link = Linkage.keep(39, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getValue_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(39, null, fail);
            }
        }
        try {
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(hashMap, obj);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 40: the outer spawn map for the shared-location lookup.
     */
    private static HashMap getSpawnMapForSpawn(Map map) {
        Linkage link = Linkage.cells.get(40);
        if (link == null) {
            try {
                link = Linkage.keep(40, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getSpawnMap_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(40, null, fail);
            }
        }
        try {
            return (HashMap) ((CallSite) link.get()).getTarget().invokeExact(map);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 41: boxes the group number 1 for the shared-location lookup.
     */
    private static Integer boxIntForSpawn(int n0) {
        Linkage link = Linkage.cells.get(41);
        if (link == null) {
            try {
                link = Linkage.keep(41, Linkage.site(bootstrap(), MethodHandles.lookup(), "", boxInt_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(41, null, fail);
            }
        }
        try {
            return (Integer) ((CallSite) link.get()).getTarget().invokeExact(n0);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 42: the shared location when the inner map has strings[4], queried with group 1 and
     * strings[5].
     */
    private static Location getLocationForSpawn(Map map, int n0, String string) {
        Linkage link = Linkage.cells.get(42);
        if (link == null) {
            try {
                link = Linkage.keep(42, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getLocation_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(42, null, fail);
            }
        }
        try {
            return (Location) ((CallSite) link.get()).getTarget().invokeExact(map, n0, string);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 43: the shared location by the name strings[6] when the key check fails.
     */
    private static Location getLocationByNameForSpawn(Map map, String string) {
        Linkage link = Linkage.cells.get(43);
        if (link == null) {
            try {
                link = Linkage.keep(43, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getLocationByName_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(43, null, fail);
            }
        }
        try {
            return (Location) ((CallSite) link.get()).getTarget().invokeExact(map, string);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 44: a fresh iterator for the second pass.
     */
    private static Iterator iteratorForSpawn(List list) {
        Linkage link = Linkage.cells.get(44);
        if (link == null) {
            try {
                link = Linkage.keep(44, Linkage.site(bootstrap(), MethodHandles.lookup(), "", iterator_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(44, null, fail);
            }
        }
        try {
            return (Iterator) ((CallSite) link.get()).getTarget().invokeExact(list);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 45: the player list for the second pass.
     */
    private static List getPlayersForSpawn(GameAPI gameAPI) {
        Linkage link = Linkage.cells.get(45);
        if (link == null) {
            try {
                link = Linkage.keep(45, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getPlayers_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(45, null, fail);
            }
        }
        try {
            return (List) ((CallSite) link.get()).getTarget().invokeExact(gameAPI);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 46: the GameAPI used to reach the second pass's player list.
     */
    private static GameAPI getGameAPIForSpawn(QSG qsg) {
        Linkage link = Linkage.cells.get(46);
        if (link == null) {
            try {
                link = Linkage.keep(46, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getGameAPI_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(46, null, fail);
            }
        }
        try {
            return (GameAPI) ((CallSite) link.get()).getTarget().invokeExact(qsg);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 47: the QSG source for the second pass.
     */
    private static QSG getQsgForSpawn() {
        Linkage link = Linkage.cells.get(47);
        if (link == null) {
            try {
                link = Linkage.keep(47, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getQSG_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(47, null, fail);
            }
        }
        try {
            return (QSG) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 48: loop condition of the second pass.
     */
    private static boolean hasNextSpawn(Iterator iterator) {
        Linkage link = Linkage.cells.get(48);
        if (link == null) {
            try {
                link = Linkage.keep(48, Linkage.site(bootstrap(), MethodHandles.lookup(), "", hasNext_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(48, null, fail);
            }
        }
        try {
            return (boolean) ((CallSite) link.get()).getTarget().invokeExact(iterator);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 49: next element of the second pass, cast by the caller to AbstractGamePlayer.
     */
    private static Object nextSpawn(Iterator iterator) {
        Linkage link = Linkage.cells.get(49);
        if (link == null) {
            try {
                link = Linkage.keep(49, Linkage.site(bootstrap(), MethodHandles.lookup(), "", next_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(49, null, fail);
            }
        }
        try {
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(iterator);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 50: moves each player to the shared location; the boolean result is ignored.
     */
    private static boolean teleportSpawn(Player player, org.bukkit.Location location) {
        Linkage link = Linkage.cells.get(50);
        if (link == null) {
            try {
                link = Linkage.keep(50, Linkage.site(bootstrap(), MethodHandles.lookup(), "", teleport_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(50, null, fail);
            }
        }
        try {
            return (boolean) ((CallSite) link.get()).getTarget().invokeExact(player, location);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 51: gets the Player moved in the second pass.
     */
    private static org.bukkit.entity.Player getPlayerForSpawn(AbstractGamePlayer abstractGamePlayer) {
        Linkage link = Linkage.cells.get(51);
        if (link == null) {
            try {
                link = Linkage.keep(51, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getPlayer_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(51, null, fail);
            }
        }
        try {
            return (org.bukkit.entity.Player) ((CallSite) link.get()).getTarget().invokeExact(abstractGamePlayer);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 52, the last call in the constructor; it reuses the (DeathMatchPhase)void type built by
     * initialize_().
     */
    private static void start(DeathMatchPhase that) {
        Linkage link = Linkage.cells.get(52);
        if (link == null) {
            try {
                link = Linkage.keep(52, Linkage.site(bootstrap(), MethodHandles.lookup(), "", initialize_()), null);
            } catch (LinkageError fail) {
                link = Linkage.keep(52, null, fail);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(that);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Resolves and caches, in cell 1, the handle of the static bootstrap method that every wrapper
     * passes to Linkage.site; failures are cached as LinkageErrors the same way.
     */
    private static MethodHandle bootstrap() {
        Linkage link = Linkage.cells.get(1);
        if (link == null) {
            try {
                // The lookup belongs to this class, so it can reach the private static bootstrap
                // method.
                final MethodHandles.Lookup lookup = MethodHandles.lookup();
                final MethodHandle handle = lookup.findStatic(DeathMatchPhase.class, "", bootstrap_());
                link = Linkage.keep(1, handle, null);
            } catch (NoSuchMethodException | IllegalAccessException e1) {
                link = Linkage.keep(1, null, Linkage.failure(e1));
            } catch (LinkageError e2) {
                link = Linkage.keep(1, null, e2);
            }
        }
        // get rethrows a cached failure on each call, so every wrapper fails the same way after a
        // failed first link.
        return (MethodHandle) link.get();
    }

    /**
     * The (Lookup,String,MethodType)CallSite shape is the standard bootstrap signature, and it
     * matches the private bootstrap method above.
     */
    private static MethodType bootstrap_() {
        final Class<?>[] params = {
                /*lookup*/ MethodHandles.Lookup.class,
                /*invokedName*/ String.class,
                /*invokedType*/ MethodType.class
        };
        return MethodType.methodType(CallSite.class, params);
    }

    // Caches one resolved call site (or its linkage failure) per dynamic call.
    private static final class Linkage {
        /**
         * 53 slots for indexes 0 to 52: cell 1 holds the bootstrap handle and each other index
         * belongs to one wrapper call position.
         */
        private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(53);

        /**
         * Holds a CallSite for wrapper cells or a MethodHandle for cell 1; it is null when fail is
         * set.
         */
        final Object value;
        /**
         * A non-null fail makes get throw instead of returning value.
         */
        final LinkageError fail;

        Linkage(Object value, LinkageError fail) {
            this.value = value;
            this.fail = fail;
        }

        /**
         * Stores an entry only if the slot is still empty and returns what the slot holds
         * afterwards, so when two threads link at once, both use the entry that won.
         */
        static Linkage keep(int n, Object v, LinkageError fail) {
            Linkage e = cells.get(n);
            if (e == null) {
                e = new Linkage(v, fail);
                // compareAndSet against null keeps the first stored entry; a losing entry is
                // dropped, and the get that follows returns the winner.
                cells.compareAndSet(n, null, e);
                return cells.get(n);
            } else {
                return e;
            }
        }

        /**
         * Throws the stored error on every call, so a failed link is never retried.
         */
        Object get() {
            if (fail != null) {
                throw fail;
            }
            return value;
        }

        /**
         * Invokes the bootstrap handle with a lookup, a name and a MethodType, and accepts the
         * result only if it is a CallSite whose target type equals that MethodType.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                // A null result, such as the one bootstrap returns after catching an exception,
                // fails this check too, since null is not an instance of CallSite.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the MethodType passed by the wrapper, so this guarantees the later
                // invokeExact call's types match the target.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                // Errors, including LinkageErrors, pass through unchanged so they can be cached as
                // they are.
                throw e;
            } catch (Throwable th) {
                // Anything else, including checked exceptions from the bootstrap handle, becomes a
                // BootstrapMethodError, a LinkageError the wrappers cache.
                throw new BootstrapMethodError(th);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first, invokes it,
         * then passes the result through an identity handle for the class in args[2], which throws
         * ClassCastException, wrapped as BootstrapMethodError, if the result is not of that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object constant = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>) args[2]).invoke(constant);
            } catch (Error e) {
                throw e;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        /**
         * Maps a reflection failure to a LinkageError: an existing LinkageError cause is returned
         * as-is, and otherwise the exception type picks the error subclass.
         */
        static LinkageError failure(ReflectiveOperationException reflection) {
            if (reflection.getCause() instanceof LinkageError) {
                return (LinkageError) reflection.getCause();
            }
            // Starts from IncompatibleClassChangeError; each later check replaces it, so an
            // IllegalAccessException gives IllegalAccessError and a NoSuchMethodException gives
            // NoSuchMethodError.
            LinkageError e = new IncompatibleClassChangeError(reflection.getMessage());
            if (reflection instanceof IllegalAccessException) {
                e = new IllegalAccessError(reflection.getMessage());
            }
            if (reflection instanceof NoSuchMethodException) {
                e = new NoSuchMethodError(reflection.getMessage());
            }
            if (reflection instanceof NoSuchFieldException) {
                e = new NoSuchFieldError(reflection.getMessage());
            }
            // The original cause is preferred. For example, a NoSuchMethodException with no cause
            // becomes a NoSuchMethodError whose cause is that exception.
            e.initCause(reflection.getCause() == null ? reflection : reflection.getCause());
            return e;
        }

        /**
         * Throws any Throwable without declaring it: the unchecked cast to T disappears at
         * runtime, so checked exceptions pass through. It never returns; the RuntimeException
         * return type only lets callers write throw pass(th).
         */
        static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
            throw (T) th;
        }
    }
}
