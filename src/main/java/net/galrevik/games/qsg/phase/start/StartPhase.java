/*
 * Sets up the start phase of the QSG game. The constructor passes a PhaseAdapter, a table string,
 * a PhaseType and a table number to Phase, registers a StartHandler, calls init and stores a
 * next-phase Runnable. It then walks every player of every team, handing each a numbered spawn
 * Location through teleport and setSpawnLocation and resetting inventory, food level, game mode
 * and phase, and calls startPhase last. Each game or library call goes through a private static
 * helper that links a call site on first use, caches it in its own slot of Linkage.cells and
 * invokes the site's target. Those sites are resolved by bootstrap from bootstrapNames, which the
 * static initializer fills from ints and strings, in that order.
 */
package net.galrevik.games.qsg.phase.start;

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
import net.galrevik.games.qsg.QSGPlayer;
import net.galrevik.games.qsg.QSGTeam;
import net.galrevik.games.qsg.phase.preparing.PreparingPhase;
import net.galrevik.games.qsg.phase.restarting.RestartingPhase;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;

/**
 * A Phase whose whole setup runs inside its constructor; it declares no instance fields of its
 * own, and all the state it shares lives in static tables filled once while the class initializes.
 */
public class StartPhase extends Phase {

    /**
     * The order of steps matters. The handler is registered and init runs before the next-phase
     * callback is set, and players are prepared after that. By the time startPhase runs, every
     * player has already been through the spawn, inventory, food, game mode and phase calls.
     */
    public StartPhase() {
        // Every super argument comes from a static helper or a static table, which Java allows
        // before the instance exists; ints and strings are already filled because class
        // initialization finishes before any constructor runs. The four values follow Phase's
        // parameter order PhaseAdapter, String, PhaseType, int.
        super(toPhaseAdapter(toGameApi(getGame())), strings[ints[0]], phaseType(), ints[1]);
        // StartHandler is passed typed as BukkitHandler, because the site in slot 5 is declared as
        // (StartPhase, BukkitHandler)void and invokeExact needs that exact static type.
        registerHandler(this, new StartHandler());

        init(this);

        // The Runnable is stored, not run here, so the winner check below reflects the game's
        // state at the moment the Runnable is invoked, not at construction time.
        setNextPhase(this, () -> {
            // A non-null QSGTeam from getWinnerTeam selects RestartingPhase, and null selects
            // PreparingPhase; in both branches the new phase object is created and not kept in a
            // variable.
            if (getWinnerTeam(getGameForNextPhase()) != null) {
                new RestartingPhase();
            } else {
                new PreparingPhase();
            }
        });

        // The counter starts at ints[2], which is one (the length of a one-space string), and is
        // not reset between teams, so spawn numbers run on across the whole roster: with two teams
        // of two players the keys end in 1, 2, 3 and 4.
        int counter = ints[2];
        // getTeams is typed to return a Collection, so this resolves to the iterator(Collection)
        // overload in slot 10; the inner loop uses the List overload in slot 15.
        Iterator teams = iterator(getTeams(getGameForTeams()));
        while (hasNext(teams)) {
            // The cast throws ClassCastException if the collection yields anything other than a
            // QSGTeam.
            QSGTeam team = (QSGTeam) next(teams);
            Iterator players = iterator(getPlayers(team));
            while (hasNextPlayer(players)) {
                // The same object is used as AbstractGamePlayer for the statistic and Bukkit
                // player lookups and cast to QSGPlayer for setSpawnLocation, setPhase and
                // initPlayer, so every entry in a team's list must be a QSGPlayer or the loop
                // stops with ClassCastException.
                AbstractGamePlayer player = (AbstractGamePlayer) nextPlayer(players);
                // initStatistic receives the StatisticsType returned by the zero-argument site in
                // slot 20.
                initStatistic(player, getStatisticsType());
                // The spawn key is strings[ints[2]] followed by the counter, built in a fresh
                // StringBuilder. The Location that getSpawn returns for it on the game's Map
                // passes through add with 0.0, 1.5, 0.0 before teleport receives it, and
                // teleport's boolean result is discarded.
                teleport(getPlayer(player),
                        add(getSpawn(getMap(getGameAgain()),
                        toString(append(append(new StringBuilder(), strings[ints[2]]), counter))), 0.0, 1.5, 0.0));
                // A second, independent lookup builds its key from strings[ints[3]] and the same
                // counter through its own slots (getGameThird, getMapAgain, getSpawnAgain,
                // appendString, appendAgain, toStringAgain, addAgain). teleport and
                // setSpawnLocation can therefore draw on different table prefixes while sharing
                // one player number.
                setSpawnLocation((QSGPlayer) player,
                        addAgain(getSpawnAgain(getMapAgain(getGameThird()),
                        toStringAgain(appendAgain(appendString(new StringBuilder(), strings[ints[3]]), counter))), 0.0, 1.5, 0.0));
                // getPlayerAgain, getPlayerThird and getPlayerFourth each fetch the Bukkit Player
                // again through a separate call site rather than reusing one local variable.
                clearInventory(getInventory(getPlayerAgain(player)));
                // The food level passed is ints[4], a fixed value from the number table.
                setFoodLevel(getPlayerThird(player), ints[4]);
                // The GameMode comes from the zero-argument site in slot 45; GameMode is also one
                // of the three field types listed in classes for bootstrap.
                setGameMode(getPlayerFourth(player), getGameMode());
                // The PhaseType comes from slot 47, which has the same MethodType as the
                // phaseType() call used in super but is linked as a separate site.
                setPhase((QSGPlayer) player, getPhaseTypeAgain());
                initPlayer((QSGPlayer) player);
                // The counter is incremented only after both lookups, so teleport and
                // setSpawnLocation use the same number for one player.
                counter++;
            }
        }

        // startPhase shares siteType6 with init but links its own slot 49, and it runs once, after
        // both loops have finished.
        startPhase(this);
    }

    /**
     * Decrypts a Base64 string with DES. The key text's UTF-8 bytes are hashed with MessageDigest,
     * and Arrays.copyOf cuts the digest to the 8 bytes a DES key takes, padding with zeros if it
     * is shorter. On any exception it prints the stack trace and returns null, so callers get null
     * rather than an exception.
     */
    private static String decryptDesTruncated(String encrypted, String key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8),
                    "DES"
            );
            // Naming only "DES" leaves the mode and padding to the provider's defaults, so the
            // ciphertext must have been produced with those same defaults.
            Cipher desCipher = Cipher.getInstance("DES");
            desCipher.init(Cipher.DECRYPT_MODE, spec);
            // The input's UTF-8 bytes are Base64-decoded and decrypted in a single doFinal, and
            // the plaintext bytes are read back as UTF-8.
            return new String(desCipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input and reads the bytes as UTF-8. It then XORs each character with the
     * key character at the same position modulo the key length, repeating the key as needed: with
     * key "ab" and three input characters, they are XORed with 'a', 'b' and 'a'. Applying the same
     * key twice gives back the original text.
     */
    private static String decryptXor(String encrypted, String key) {
        // Decoding to UTF-8 before the XOR means the Base64 payload must itself be valid UTF-8;
        // invalid byte sequences would turn into replacement characters and change the result.
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        int offset = 0;
        for(char c : encrypted.toCharArray()) {
            // key.toCharArray() builds a new array twice for each character; the output is the
            // same as indexing one array.
            builder.append((char) (c ^ key.toCharArray()[offset % key.toCharArray().length]));
            offset++;
        }
        return builder.toString();
    }

    /**
     * Works like decryptDesTruncated, but the whole digest is used as key material. The key
     * algorithm and the cipher transformation come from the literals given to SecretKeySpec and
     * Cipher.getInstance. Any failure is likewise printed and turned into a null return.
     */
    private static String decryptDes(String encrypted, String key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                    ""
            );
            Cipher desCipher = Cipher.getInstance("");
            desCipher.init(Cipher.DECRYPT_MODE, spec);
            return new String(desCipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypted texts, indexed through ints; filled by initStrings and read by the constructor,
     * initBootstrapNames and bootstrap, where one entry serves as the separator between descriptor
     * parts.
     */
    private static String[] strings;
    /**
     * One descriptor per call-site number, each copied from strings by initBootstrapNames and
     * split into its parts by bootstrap.
     */
    private static String[] bootstrapNames;
    /**
     * Index and constant table used by nearly every other member, so it has to be filled before
     * anything else.
     */
    private static int[] ints;
    /**
     * Field types that bootstrap picks by the number in a descriptor's third part when linking a
     * getter or setter.
     */
    private static Class[] classes;

    static {
        // This order is required. initStrings indexes with ints, and initBootstrapNames both
        // indexes with ints and copies from strings, so swapping any two calls would read a null
        // array and fail class initialization.
        initInts();
        initStrings();
        initBootstrapNames();
    }

    /**
     * Copies entries of strings into bootstrapNames under permuted indexes, with both sides taken
     * from ints, so a descriptor's call-site number differs from its position in strings.
     * Afterwards it builds the classes table.
     */
    private static void initBootstrapNames() {
        bootstrapNames = new String[ints[8]];
        bootstrapNames[ints[9]] = strings[ints[6]];
        bootstrapNames[ints[10]] = strings[ints[7]];
        bootstrapNames[ints[11]] = strings[ints[12]];
        bootstrapNames[ints[13]] = strings[ints[9]];
        bootstrapNames[ints[14]] = strings[ints[15]];
        bootstrapNames[ints[4]] = strings[ints[13]];
        bootstrapNames[ints[16]] = strings[ints[1]];
        bootstrapNames[ints[17]] = strings[ints[14]];
        bootstrapNames[ints[18]] = strings[ints[19]];
        bootstrapNames[ints[0]] = strings[ints[20]];
        bootstrapNames[ints[21]] = strings[ints[16]];
        bootstrapNames[ints[22]] = strings[ints[23]];
        bootstrapNames[ints[6]] = strings[ints[24]];
        bootstrapNames[ints[25]] = strings[ints[17]];
        bootstrapNames[ints[26]] = strings[ints[27]];
        bootstrapNames[ints[23]] = strings[ints[10]];
        bootstrapNames[ints[28]] = strings[ints[4]];
        bootstrapNames[ints[7]] = strings[ints[29]];
        bootstrapNames[ints[30]] = strings[ints[31]];
        bootstrapNames[ints[1]] = strings[ints[25]];
        bootstrapNames[ints[27]] = strings[ints[11]];
        bootstrapNames[ints[15]] = strings[ints[18]];
        bootstrapNames[ints[19]] = strings[ints[21]];
        bootstrapNames[ints[24]] = strings[ints[32]];
        bootstrapNames[ints[5]] = strings[ints[22]];
        bootstrapNames[ints[12]] = strings[ints[33]];
        bootstrapNames[ints[32]] = strings[ints[26]];
        bootstrapNames[ints[3]] = strings[ints[34]];
        bootstrapNames[ints[2]] = strings[ints[30]];
        bootstrapNames[ints[31]] = strings[ints[28]];
        bootstrapNames[ints[20]] = strings[ints[8]];
        bootstrapNames[ints[34]] = strings[ints[35]];
        bootstrapNames[ints[33]] = strings[ints[36]];
        bootstrapNames[ints[29]] = strings[ints[37]];
        // classes has length ints[5], which is three (the length of a three-space string); the
        // indexes filled are ints[0], ints[2] (one) and ints[3] (two).
        classes = new Class[ints[5]];
        classes[ints[0]] = PhaseType.class;
        classes[ints[2]] = StatisticsType.class;
        classes[ints[3]] = GameMode.class;
    }

    /**
     * Fills strings through a mix of decryptXor, decryptDesTruncated and decryptDes, with each
     * target index taken from ints. Any DES call that fails stores null in its slot, which only
     * surfaces later when that entry is read.
     */
    private static void initStrings() {
        strings = new String[ints[38]];
        strings[ints[0]] = decryptXor("", "");
        strings[ints[2]] = decryptDesTruncated("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[5]] = decryptDesTruncated("", "");
        strings[ints[6]] = decryptDes("", "");
        strings[ints[7]] = decryptDes("", "");
        strings[ints[12]] = decryptDesTruncated("", "");
        strings[ints[9]] = decryptXor("", "");
        strings[ints[15]] = decryptDesTruncated("", "");
        strings[ints[13]] = decryptDes("", "");
        strings[ints[1]] = decryptDes("", "");
        strings[ints[14]] = decryptDesTruncated("", "");
        strings[ints[19]] = decryptXor("", "");
        strings[ints[20]] = decryptDesTruncated("", "");
        strings[ints[16]] = decryptDesTruncated("", "");
        strings[ints[23]] = decryptDesTruncated("", "");
        strings[ints[24]] = decryptDes("", "");
        strings[ints[17]] = decryptXor("", "");
        strings[ints[27]] = decryptDesTruncated("", "");
        strings[ints[10]] = decryptDesTruncated("", "");
        strings[ints[4]] = decryptDesTruncated("", "");
        strings[ints[29]] = decryptDesTruncated("", "");
        strings[ints[31]] = decryptXor("", "");
        strings[ints[25]] = decryptDesTruncated("", "");
        strings[ints[11]] = decryptDes("", "");
        strings[ints[18]] = decryptXor("", "");
        strings[ints[21]] = decryptDes("", "");
        strings[ints[32]] = decryptDes("", "");
        strings[ints[22]] = decryptDes("", "");
        strings[ints[33]] = decryptDes("", "");
        strings[ints[26]] = decryptXor("", "");
        strings[ints[34]] = decryptXor("", "");
        strings[ints[30]] = decryptXor("", "");
        strings[ints[28]] = decryptDes("", "");
        strings[ints[8]] = decryptXor("", "");
        strings[ints[35]] = decryptDes("", "");
        strings[ints[36]] = decryptDes("", "");
        strings[ints[37]] = decryptXor("", "");
    }

    /**
     * Builds the 39-entry number table from constant expressions, so every value is fixed when the
     * class loads; ints[38] sets the length of strings and ints[8] that of bootstrapNames.
     */
    private static void initInts() {
        ints = new int[39];
        ints[0] = (0xa3 ^ 0xa6 ^ (0x35 ^ 0x52)) & (0x49 ^ 0x75 ^ (0xc1 ^ 0x9f) ^ -" ".length());
        // In these mixed lines, + and - bind tighter than ^, so each side is summed first and then
        // the two sums are XORed; the binary - - pairs subtract a negative literal.
        ints[1] = 159 + 18 - 146 + 170 ^ 7 + 53 - -87 + 48;
        // ints[2], ints[3] and ints[5] come from string lengths and are one, two and three;
        // bootstrap uses them as split positions and as lookup-kind thresholds.
        ints[2] = " ".length();
        ints[3] = "  ".length();
        ints[4] = 0x75 ^ 0x61;
        ints[5] = "   ".length();
        ints[6] = 0xad ^ 0xa9;
        ints[7] = 2 ^ 7;
        ints[8] = 0xff ^ 0xac ^ (0x48 ^ 0x39);
        ints[9] = 82 + 31 - 57 + 88 ^ 6 + 103 - 22 + 64;
        ints[10] = 0x51 ^ 0x20 ^ (0x41 ^ 0x23);
        ints[11] = 0x50 ^ 0x5b ^ (0xa9 ^ 0xba);
        ints[12] = 0x91 ^ 0x97;
        ints[13] = 67 + 126 - 90 + 41 ^ 135 + 140 - 127 + 5;
        ints[14] = 30 + 143 - 68 + 56 ^ 74 + 90 - 22 + 28;
        ints[15] = 0xd0 ^ 0xa1 ^ (0x7c ^ 5);
        ints[16] = 1 ^ 0xf;
        ints[17] = 0xfc ^ 0x84 ^ (0x5d ^ 0x34);
        ints[18] = 0xb9 ^ 0xa0;
        ints[19] = 0x45 ^ 0x49;
        ints[20] = 0xeb ^ 0x95 ^ (0xec ^ 0x9f);
        ints[21] = 0xe ^ 0x11 ^ (0x66 ^ 0x63);
        ints[22] = 0x33 ^ 0x49 ^ (0x33 ^ 0x55);
        ints[23] = 112 + 44 - 23 + 57 ^ 66 + 120 - 122 + 113;
        ints[24] = 104 + 39 - 126 + 146 ^ 98 + 2 - 41 + 120;
        ints[25] = 0x93 ^ 0x84;
        ints[26] = 0xba ^ 0xa4;
        ints[27] = 24 + 152 - 23 + 8 ^ 127 + 124 - 157 + 85;
        ints[28] = 0x15 ^ 0x34;
        ints[29] = 0xf8 ^ 0x81 ^ (0x57 ^ 0x3b);
        ints[30] = 0x45 ^ 0x65;
        ints[31] = 0x63 ^ 0x75;
        ints[32] = 0x43 ^ 0x58;
        ints[33] = 0x51 ^ 0x31 ^ (0x19 ^ 0x64);
        ints[34] = 0x7c ^ 0x63;
        ints[35] = 0x6d ^ 0x20 ^ (0xff ^ 0x91);
        ints[36] = 0x3b ^ 0x1f;
        ints[37] = 131 + 92 - 201 + 136 ^ 85 + 84 - -9 + 9;
        ints[38] = 0xa9 ^ 0xa0 ^ (0xed ^ 0xc2);
    }

    // Each entry holds owner class, member name, descriptor or field type index,
    // and a marker whose length selects the kind of lookup.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as a decimal index into bootstrapNames, and the entry
            // is split on the separator held in strings[ints[5]].
            String[] split = bootstrapNames[Integer.parseInt(name)].split(strings[ints[5]]);
            // Part 0 is a class name loaded with Class.forName through the default loader, and
            // part 1 (index ints[2]) is the member name.
            Class<?> clazz = Class.forName(split[ints[0]]);
            String methodName = split[ints[2]];
            MethodHandle handle = null;
            // The length of the marker in part 3 chooses the lookup: zero or one means a static
            // method and two a virtual method. For fields, three means an instance getter, ints[6]
            // a static getter and ints[7] an instance setter, and any other length a static
            // setter.
            int kind = split[ints[5]].length();

            if(kind <= ints[3]) {
                // For methods, part 2 is a JVM method descriptor resolved against StartPhase's
                // class loader, so every type it names must be visible to that loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(split[ints[3]], StartPhase.class.getClassLoader());
                if(kind == ints[3]) {
                    // The lookups use the caller passed in, which Linkage.link gets from
                    // MethodHandles.lookup() inside this class, so access is checked with
                    // StartPhase's rights.
                    handle = caller.findVirtual(clazz, methodName, methodType);
                } else {
                    handle = caller.findStatic(clazz, methodName, methodType);
                }
            } else {
                // For fields, part 2 is a decimal index into classes; an index of three or more
                // throws and ends in the null return below.
                Class<?> fieldType = classes[Integer.parseInt(split[ints[3]])];
                if(kind == ints[5]) {
                    handle = caller.findGetter(clazz, methodName, fieldType);
                } else if(kind == ints[6]) {
                    handle = caller.findStaticGetter(clazz, methodName, fieldType);
                } else if(kind == ints[7]) {
                    handle = caller.findSetter(clazz, methodName, fieldType);
                } else {
                    handle = caller.findStaticSetter(clazz, methodName, fieldType);
                }
            }
            // A ConstantCallSite keeps this target permanently, which is why Linkage can cache the
            // site and call its target on every later use.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // After printing, the method returns null, which Linkage.link rejects as not a
            // CallSite and wraps in a BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }

    // Caches one linked call site, or its linkage failure, per slot.
    private static final class Linkage {

        /**
         * Fifty slots, each used by exactly one helper below, with slot 1 holding the bootstrap
         * handle itself; an empty slot means that site has not been linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(50);

        /**
         * Only one of the two is meaningful: value holds a CallSite or MethodHandle on success,
         * and error holds a LinkageError on failure.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the new entry only if the slot is still empty. If two threads
         * link the same slot at once, the first store wins, and both return whatever the slot
         * holds afterwards, which is not necessarily their own result.
         */
        static Linkage store(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell,
                    null,
                    new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is thrown again on every call, so a site that failed to link once keeps
         * failing without another attempt.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args are (lookup, name, MethodType), so args[2] is the type the calling helper expects.
         * bootstrap must return a CallSite whose target has exactly that type; otherwise a
         * ClassCastException or WrongMethodTypeException is raised and wrapped.
         */
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                // invokeWithArguments adapts the Object array to the handle's parameter types,
                // unlike the invokeExact calls the helpers make on the linked targets.
                Object temp = bootstrap.invokeWithArguments(args);
                if (!(temp instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!(((CallSite) temp).getTarget().type().equals(args[2]))) {
                    throw new WrongMethodTypeException();
                }
                return temp;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if ((bootstrap.type().parameterCount() < 2)
                        || !(bootstrap.type().parameterType(0).equals(MethodHandles.Lookup.class)))
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Converts a failed reflective lookup into the LinkageError the JVM would raise for a
         * failed link. An existing LinkageError cause is returned as it is. Otherwise
         * IllegalAccessException maps to IllegalAccessError, NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
         * IncompatibleClassChangeError.
         */
        static LinkageError toError(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException)
                error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException)
                error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException)
                error = new NoSuchFieldError(exception.getMessage());
            // The new error's cause is the original cause if there is one, otherwise the exception
            // itself, so the stack trace still shows where the lookup failed.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Throws its argument unchanged, checked or not, because the cast to T is erased at
         * runtime; the RuntimeException return type only lets callers write throw in front, so the
         * compiler sees that path end.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
            throw (T) exception;
        }

    }

    /**
     * Slot 0. Every helper below follows the same steps: read the slot, link and store on first
     * use (caching the LinkageError instead if linking fails), then call the site's target with
     * invokeExact. Here the cast and the parameter type must match siteType1,
     * (GameAPI)PhaseAdapter, exactly, or invokeExact throws WrongMethodTypeException.
     */
    private static PhaseAdapter toPhaseAdapter(final GameAPI p1) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(0, null, error);
            }
        }
        try {
            // Exceptions thrown by the target, checked ones included, reach the caller unchanged
            // through rethrow.
            return (PhaseAdapter) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Slot 1 holds the handle of a static StartPhase method of type bootstrapType. The first link
     * of every other slot asks for it, and a failed lookup is turned into a LinkageError by
     * toError and cached like any other link failure.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.store(1, MethodHandles.lookup().findStatic(StartPhase.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.store(1, null, Linkage.toError(reflectiveOperationException));
            } catch (LinkageError error) {
                linkage = Linkage.store(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * (Lookup, String, MethodType)CallSite, matching both bootstrap's signature and the three
     * arguments Linkage.link passes.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Each siteType method builds the exact type that one or more helpers link against, so a
     * helper's cast and parameter types must stay in step with the siteType it uses.
     */
    private static MethodType siteType1() {
        Class<?>[] parameters = {GameAPI.class};
        return MethodType.methodType(PhaseAdapter.class, parameters);
    }

    /**
     * Slot 2, (QSG)GameAPI; its result feeds toPhaseAdapter inside the super call.
     */
    private static GameAPI toGameApi(final QSG p1) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.store(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(2, null, error);
            }
        }
        try {
            return (GameAPI) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType2() {
        Class<?>[] parameters = {QSG.class};
        return MethodType.methodType(GameAPI.class, parameters);
    }

    /**
     * Slot 3, a zero-argument QSG site. getGameForNextPhase, getGameForTeams, getGameAgain and
     * getGameThird reuse siteType3, but each one links its own slot.
     */
    private static QSG getGame() {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.store(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(3, null, error);
            }
        }
        try {
            return (QSG) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType3() {
        Class<?>[] parameters = {};
        return MethodType.methodType(QSG.class, parameters);
    }

    /**
     * Slot 4, a zero-argument PhaseType site used in the super call; PhaseType is also one of the
     * field types in classes.
     */
    private static PhaseType phaseType() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.store(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(4, null, error);
            }
        }
        try {
            return (PhaseType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType4() {
        Class<?>[] parameters = {};
        return MethodType.methodType(PhaseType.class, parameters);
    }

    /**
     * Slot 5. Calling invokeExact as a statement, with no cast, gives the call the void return
     * type that siteType5 requires.
     */
    private static void registerHandler(final StartPhase p1, final BukkitHandler p2) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.store(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(5, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType5() {
        Class<?>[] parameters = {StartPhase.class, BukkitHandler.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 6, a void (StartPhase) site called right after the handler is registered.
     */
    private static void init(final StartPhase p1) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.store(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(6, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType6() {
        Class<?>[] parameters = {StartPhase.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 7: passes the phase and its Runnable to the linked target.
     */
    private static void setNextPhase(final StartPhase p1, final Runnable p2) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.store(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(7, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType7() {
        Class<?>[] parameters = {StartPhase.class, Runnable.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 8, (QSG)QSGTeam; in the constructor a null result counts as no winner.
     */
    private static QSGTeam getWinnerTeam(final QSG p1) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.store(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(8, null, error);
            }
        }
        try {
            return (QSGTeam) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType8() {
        Class<?>[] parameters = {QSG.class};
        return MethodType.methodType(QSGTeam.class, parameters);
    }

    /**
     * Slot 9 is linked the first time the next-phase Runnable runs rather than during
     * construction, so a link failure here surfaces only at that point.
     */
    private static QSG getGameForNextPhase() {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.store(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(9, null, error);
            }
        }
        try {
            return (QSG) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Slot 10, the Collection overload used for the teams returned by getTeams.
     */
    private static Iterator iterator(final Collection p1) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.store(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(10, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType9() {
        Class<?>[] parameters = {Collection.class};
        return MethodType.methodType(Iterator.class, parameters);
    }

    /**
     * Slot 11, (QSG)Collection; the raw Collection is iterated only through the slot 10 site.
     */
    private static Collection getTeams(final QSG p1) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.store(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(11, null, error);
            }
        }
        try {
            return (Collection) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType10() {
        Class<?>[] parameters = {QSG.class};
        return MethodType.methodType(Collection.class, parameters);
    }

    /**
     * Slot 12 supplies the QSG whose teams the outer loop walks.
     */
    private static QSG getGameForTeams() {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.store(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(12, null, error);
            }
        }
        try {
            return (QSG) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Slot 13 controls the team loop; hasNextPlayer links the same siteType11 in slot 17 for the
     * inner loop.
     */
    private static boolean hasNext(final Iterator p1) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.store(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(13, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType11() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 14 returns a plain Object, which the caller casts to QSGTeam.
     */
    private static Object next(final Iterator p1) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.store(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(14, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType12() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 15 is chosen over the Collection overload because getPlayers is declared to return
     * List.
     */
    private static Iterator iterator(final List p1) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.store(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(15, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType13() {
        Class<?>[] parameters = {List.class};
        return MethodType.methodType(Iterator.class, parameters);
    }

    /**
     * Slot 16, (QSGTeam)List, the player list walked by the inner loop.
     */
    private static List getPlayers(final QSGTeam p1) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.store(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(16, null, error);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType14() {
        Class<?>[] parameters = {QSGTeam.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Slot 17 is kept separate from slot 13, so the inner and outer loops each call their own
     * linked site.
     */
    private static boolean hasNextPlayer(final Iterator p1) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.store(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(17, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Slot 18 mirrors next for players and also uses siteType12; the caller casts the result to
     * AbstractGamePlayer.
     */
    private static Object nextPlayer(final Iterator p1) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.store(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(18, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Slot 19, a void site taking the player and a StatisticsType.
     */
    private static void initStatistic(final AbstractGamePlayer p1, final StatisticsType p2) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.store(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(19, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType15() {
        Class<?>[] parameters = {AbstractGamePlayer.class, StatisticsType.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 20, a zero-argument StatisticsType site whose result goes straight into initStatistic.
     */
    private static StatisticsType getStatisticsType() {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.store(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(20, null, error);
            }
        }
        try {
            return (StatisticsType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType16() {
        Class<?>[] parameters = {};
        return MethodType.methodType(StatisticsType.class, parameters);
    }

    /**
     * Slot 21, (Player, Location)boolean; the constructor discards the boolean.
     */
    private static boolean teleport(final Player p1, final Location p2) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.store(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(21, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType17() {
        Class<?>[] parameters = {Player.class, Location.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 22, (AbstractGamePlayer)Player; slots 40, 42 and 44 link the same siteType18 again for
     * the later per-player calls.
     */
    private static Player getPlayer(final AbstractGamePlayer p1) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.store(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(22, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType18() {
        Class<?>[] parameters = {AbstractGamePlayer.class};
        return MethodType.methodType(Player.class, parameters);
    }

    /**
     * Slot 23. The three offsets must stay primitive double to match siteType19 exactly; addAgain
     * links the same type in slot 31.
     */
    private static Location add(final Location p1, final double p2, final double p3, final double p4) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.store(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(23, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linkage.get()).getTarget().invokeExact(p1, p2, p3, p4);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType19() {
        Class<?>[] parameters = {Location.class, double.class, double.class, double.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Slot 24, (Map, String)Location, looked up with the key built from strings[ints[2]] and the
     * counter.
     */
    private static Location getSpawn(final Map p1, final String p2) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.store(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(24, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linkage.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType20() {
        Class<?>[] parameters = {Map.class, String.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Map here is net.galrevik.gameapi.map.Map, not java.util.Map; slot 25 shares siteType21 with
     * getMapAgain in slot 33.
     */
    private static Map getMap(final QSG p1) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.store(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(25, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType21() {
        Class<?>[] parameters = {QSG.class};
        return MethodType.methodType(Map.class, parameters);
    }

    /**
     * Slot 26 supplies the QSG for the teleport spawn lookup.
     */
    private static QSG getGameAgain() {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.store(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(26, null, error);
            }
        }
        try {
            return (QSG) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Slot 27, (StringBuilder)String, which turns the builder filled by the two append calls into
     * the spawn key; toStringAgain does the same in slot 35.
     */
    private static String toString(final StringBuilder p1) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.store(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType22()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType22() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 28, the int overload. It is applied second, so the counter follows the prefix: for a
     * prefix P and counter 3 the builder holds P and then 3.
     */
    private static StringBuilder append(final StringBuilder p1, final int p2) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.store(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType23()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(28, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType23() {
        Class<?>[] parameters = {StringBuilder.class, int.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 29, the String overload, applied first to the fresh StringBuilder with the table
     * prefix.
     */
    private static StringBuilder append(final StringBuilder p1, final String p2) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.store(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType24()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(29, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType24() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 30, a void (QSGPlayer, Location) site receiving the second, separately built spawn
     * Location.
     */
    private static void setSpawnLocation(final QSGPlayer p1, final Location p2) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.store(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType25()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(30, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType25() {
        Class<?>[] parameters = {QSGPlayer.class, Location.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 31 has the same (Location, double, double, double)Location type as add in slot 23 but
     * is linked as its own site for the setSpawnLocation path.
     */
    private static Location addAgain(final Location p1, final double p2, final double p3, final double p4) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.store(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(31, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linkage.get()).getTarget().invokeExact(p1, p2, p3, p4);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Slot 32, the second spawn lookup; its key prefix is strings[ints[3]] rather than
     * strings[ints[2]].
     */
    private static Location getSpawnAgain(final Map p1, final String p2) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.store(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(32, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linkage.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Slot 33, the Map for the setSpawnLocation lookup, obtained from the QSG that getGameThird
     * returns.
     */
    private static Map getMapAgain(final QSG p1) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.store(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(33, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Slot 34 is the fifth separate link of siteType3.
     */
    private static QSG getGameThird() {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.store(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(34, null, error);
            }
        }
        try {
            return (QSG) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Slot 35 finishes the second key, built through appendString and appendAgain.
     */
    private static String toStringAgain(final StringBuilder p1) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.store(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType22()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Slot 36, the int overload applied after appendString, so the same counter value ends the
     * second key.
     */
    private static StringBuilder appendAgain(final StringBuilder p1, final int p2) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.store(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType23()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(36, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Slot 37, the String overload that starts the second key with strings[ints[3]].
     */
    private static StringBuilder appendString(final StringBuilder p1, final String p2) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.store(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType24()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(37, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Slot 38, a void site acting on the PlayerInventory that getInventory returns.
     */
    private static void clearInventory(final PlayerInventory p1) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.store(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType26()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(38, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType26() {
        Class<?>[] parameters = {PlayerInventory.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 39, (Player)PlayerInventory, applied to the Player from getPlayerAgain.
     */
    private static PlayerInventory getInventory(final Player p1) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.store(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType27()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(39, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType27() {
        Class<?>[] parameters = {Player.class};
        return MethodType.methodType(PlayerInventory.class, parameters);
    }

    /**
     * Slot 40 fetches the Player whose inventory is passed to clearInventory.
     */
    private static Player getPlayerAgain(final AbstractGamePlayer p1) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.store(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(40, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Slot 41 passes the int as a primitive, as siteType28 requires.
     */
    private static void setFoodLevel(final Player p1, final int p2) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.store(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType28()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(41, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType28() {
        Class<?>[] parameters = {Player.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 42 fetches the Player passed to setFoodLevel.
     */
    private static Player getPlayerThird(final AbstractGamePlayer p1) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.store(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(42, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Slot 43, a void (Player, GameMode) site.
     */
    private static void setGameMode(final Player p1, final GameMode p2) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.store(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType29()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(43, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType29() {
        Class<?>[] parameters = {Player.class, GameMode.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 44 fetches the Player passed to setGameMode.
     */
    private static Player getPlayerFourth(final AbstractGamePlayer p1) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.store(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(44, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Slot 45, a zero-argument GameMode site whose result goes to setGameMode.
     */
    private static GameMode getGameMode() {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.store(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType30()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(45, null, error);
            }
        }
        try {
            return (GameMode) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType30() {
        Class<?>[] parameters = {};
        return MethodType.methodType(GameMode.class, parameters);
    }

    /**
     * Slot 46, a void (QSGPlayer, PhaseType) site.
     */
    private static void setPhase(final QSGPlayer p1, final PhaseType p2) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.store(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType31()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(46, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType31() {
        Class<?>[] parameters = {QSGPlayer.class, PhaseType.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 47 reuses siteType4, the type of phaseType() in slot 4, as a separate site.
     */
    private static PhaseType getPhaseTypeAgain() {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.store(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(47, null, error);
            }
        }
        try {
            return (PhaseType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Slot 48, the last per-player call, made after setPhase.
     */
    private static void initPlayer(final QSGPlayer p1) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.store(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType32()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(48, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    private static MethodType siteType32() {
        Class<?>[] parameters = {QSGPlayer.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 49, called once after both loops have finished.
     */
    private static void startPhase(final StartPhase p1) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.store(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linkage = Linkage.store(49, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p1);
        } catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

}
