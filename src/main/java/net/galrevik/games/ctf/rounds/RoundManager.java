/*
 * Runs a capture-the-flag match round by round and counts each team's wins from a map of finished
 * rounds keyed by an Integer. nextRound bumps an int counter. If a round is in progress, it files
 * that round into the history map and looks for a team whose win count equals the required count;
 * if one is found, it sets that team as winner, finishes the phase and stops. Otherwise it puts
 * every player of every team into one GameMode and starts a new Round built from the counter.
 * Every outside call goes through a private static helper that links a method handle on first use
 * and caches it in one slot of a shared 47-cell array; the static initializer must fill ints, then
 * strings, then bootstrapSpecs and classes before any helper runs.
 */
package net.galrevik.games.ctf.rounds;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.games.ctf.CTFTeam;
import net.galrevik.games.ctf.CaptureTheFlag;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

/**
 * One manager keeps one history map for its whole life, since the field is final and assigned only
 * in the constructor; the round and counter fields are public and can be changed from outside.
 */
public class RoundManager {

    /**
     * Counter that nextRound raises by one before anything else, including on the call that ends
     * the match, and passes to the Round constructor.
     */
    public int currentGame;
    /**
     * Round in progress; null means no round has been played yet, and nextRound then skips the
     * history and winner steps.
     */
    public Round currentRound;
    /**
     * Finished rounds keyed by the boxed int the helper getRoundNumber returns; a repeated key
     * replaces the earlier entry if the linked call is an ordinary put.
     */
    public final HashMap<Integer, Round> history;

    public RoundManager() {
        this.history = new HashMap<>();
        // ints[0] is 0 (0x82 ^ 0xB1 and 0x7A ^ 0x49 are both 0x33, and 0x33 & ~0x33 is 0), so the
        // counter starts at zero through the handle linked in cell 8.
        initGameIndex(this, ints[0]);
    }

    /**
     * Streams the history values, keeps each round for which isSameObject(team, getWinner(round))
     * is true, and counts them; for rounds won by A, B, A that check matches twice for team A, so
     * the result is 2. The long count is narrowed to int.
     */
    public int getWinsCount(CTFTeam team){
        return (int) streamCount(streamFilter(streamOf(valuesOf(getHistory(this))),round-> isSameObject(team, getWinner((Round) round))));
    }

    /**
     * Only this method changes the counter and the current round, so calling it twice without
     * playing a round still files the same round again under its key.
     */
    public void nextRound(){

        // ints[1] is 1 (the length of a one-space string), so a counter of 3 becomes 4; the read
        // goes through cell 10 and the write through cell 9.
        setGameIndex(this, getGameIndex(this) + ints[1]);

        // On the first call there is no current round, so the winner check is skipped and the
        // first Round is created straight away.
        if(getCurrentRound(this) != null) {

            // The key comes from the round in cell 16 and the value from the round in cell 17;
            // storing the round before the win check lets a count drawn from history, as
            // getWinsCount is, include the round that just ended.
            historyPut(getHistoryField(this), boxInt((getRoundNumber(getCurrentRoundValue(this)))), getCurrentRoundKey(this));

            // Stays null unless some team's count matches the target exactly, in which case that
            // team ends the match.
            CTFTeam winner = null;
            // Each call to getGame and its siblings links its own cell, so the four game lookups
            // in this method are resolved separately even though they share one type.
            Iterator teams = iteratorOf(getTeams(getGame()));
            while(hasNext(teams)){
                CTFTeam team = (CTFTeam) nextOf(teams);
                // Once a winner is set, later teams are skipped but the iterator is still drained;
                // the first team in iteration order whose count matches wins.
                if(winner != null) continue;
                int wins = winsOf(this, team);
                // Equality, not a greater-or-equal test: with a target of 3, a team at 3 wins, and
                // one at 2 or 4 does not.
                if(wins == getWinsRequired(getGameForWins())) winner = team;
            }

            // Ending the match returns before the player reset and before a new Round is made, so
            // the current round stays the one just filed.
            if(winner != null){
                setGameWinner(getGameForWinner(), winner);
                finishPhase(getPhase(getGameForPhase()));
                return;
            }
        }

        // Reached on the first call or when no team has won; this walks every team of the game,
        // and every player of each team.
        Iterator allTeams = iteratorOfAll(getTeamsOf(getGameForTeams()));
        while(hasNextTeam(allTeams)){
            CTFTeam team = (CTFTeam) nextTeam(allTeams);
            Iterator players = iteratorOfPlayers(getPlayers(team));
            while(hasNextPlayer(players)) {
                AbstractGamePlayer player = (AbstractGamePlayer) nextPlayer(players);
                // Every player receives the GameMode given by the no-argument helper in cell 42,
                // fetched afresh for each player.
                setGameMode(getBukkitPlayer(player), getDefaultGameMode());
            }
        }

        // The new Round is built from the counter read again through cell 44, which is the value
        // written at the start of this call; it is then read back through cell 46 and started.
        setCurrentRound(this, new Round(getGameIndexValue(this)));
        startRound(getLastRound(this));

    }




    /**
     * Thirty spec strings, each split by bootstrap into owner class, member name, kind marker and
     * descriptor or type index; bootstrap selects one by parsing the call-site name as an index.
     */
    private static String[] bootstrapSpecs;
    /**
     * Field types for getter and setter specs, indexed by the number in a spec's fourth part: 0 is
     * HashMap, 1 is int, 2 is Round, 3 is GameMode.
     */
    private static Class[] classes;
    /**
     * Thirty-one decoded strings; slot 0 is the separator bootstrap splits on, and slots 1 to 30
     * each feed exactly one bootstrapSpecs entry.
     */
    private static String[] strings;
    /**
     * Index table filled once; it holds each value from 0 to 31 exactly once, and every other
     * array lookup in this class goes through it.
     */
    private static int[] ints;
    static {initInts();
      // initInts must come first because both of the other initializers index through ints;
      // initStrings must come before initClasses because initClasses copies from strings.
      initStrings();
      initClasses();
    }

    /**
     * Decrypts with a key that is the full message digest of s2 in UTF-8; s is Base64 text decoded
     * before the cipher runs, and the result is read as UTF-8.
     */
    private static String decryptWithDigest(String s, String s2) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    MessageDigest.getInstance("")
                            .digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher instance = Cipher.getInstance("");

            // ints[3] is 2, which is Cipher.DECRYPT_MODE.
            instance.init(ints[3], secretKeySpec);
            return new String(instance.doFinal(
                    Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            // Any failure, such as a bad key, padding or Base64 input, prints the trace and yields
            // null, so the string slot being filled is left null and a spec that uses it fails
            // when bootstrap splits it.
            return null;
        }
    }

    /**
     * Same steps as decryptWithDigest, except that the cipher is DES and the key is only the first
     * bytes of the digest.
     */
    private static String decryptWithDes(String s, String s2) {
        try {
            // ints[16] is 8 (0x2E ^ 0x26), the key length DES takes, so a longer digest is cut to
            // its first 8 bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(s2.getBytes(StandardCharsets.UTF_8)), ints[16]), "DES");
            Cipher instance = Cipher.getInstance("DES");

            instance.init(ints[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes s to text and XORs each char with the key char at the same position, cycling
     * through the key; unlike the cipher methods, this has no catch, so bad Base64 input escapes
     * from the static initializer.
     */
    private static String decodeXor(String s, String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder sb = new StringBuilder();
        char[] key = s2.toCharArray();
        int keyLen = key.length;
        // ints[0] is 0, so the first char uses key[0]; with a three-char key, chars 0 to 4 use
        // key[0], key[1], key[2], key[0], key[1].
        int keyPos = ints[0];

        for (char c : s.toCharArray()) {
            // Works on chars, not bytes, so the output can hold any UTF-16 value the XOR produces.
            sb.append((char) (c ^ key[keyPos % keyLen]));
            keyPos++;
        }
        return String.valueOf(sb);
    }

    /**
     * The targets are written in a scattered order through ints, but they cover every slot from 0
     * to 30 exactly once, so no slot is left at its default null unless a decrypt call returns
     * null.
     */
    private static void initStrings() {
        // ints[31] is 31 (0x0F ^ 0x10).
        strings = new String[ints[31]];

    // Slot 0 receives the separator string; it is never copied into bootstrapSpecs.
    strings[ints[0]] = decryptWithDigest("", "");

    strings[ints[1]] = decryptWithDigest("", "");

    strings[ints[3]] = decryptWithDes("", "");

    strings[ints[2]] = decodeXor("", "");

    strings[ints[4]] = decodeXor("", "");

    strings[ints[5]] = decryptWithDigest("", "");

    strings[ints[12]] = decodeXor("", "");

    strings[ints[14]] = decryptWithDes("", "");

    strings[ints[16]] = decryptWithDigest("", "");

    strings[ints[15]] = decryptWithDigest("", "");

    strings[ints[19]] = decryptWithDigest("", "");

    strings[ints[20]] = decryptWithDes("", "");

    strings[ints[21]] = decodeXor("", "");

    strings[ints[11]] = decryptWithDes("", "");

    strings[ints[13]] = decodeXor("", "");

    strings[ints[24]] = decryptWithDigest("", "");

    strings[ints[18]] = decodeXor("", "");

    strings[ints[17]] = decryptWithDigest("", "");

    strings[ints[22]] = decodeXor("", "");

    strings[ints[27]] = decryptWithDes("", "");

    strings[ints[9]] = decryptWithDigest("", "");

    strings[ints[8]] = decryptWithDigest("", "");

    strings[ints[28]] = decodeXor("", "");

    strings[ints[26]] = decodeXor("", "");

    strings[ints[7]] = decryptWithDigest("", "");

    strings[ints[25]] = decryptWithDigest("", "");

    strings[ints[29]] = decryptWithDigest("", "");

    strings[ints[10]] = decryptWithDigest("", "");

    strings[ints[23]] = decryptWithDes("", "");

    strings[ints[30]] = decodeXor("", "");

    strings[ints[6]] = decryptWithDes("", "");

    }

    /**
     * Copies strings 1 through 30 into the 30 spec slots in a fixed shuffle; for example,
     * bootstrapSpecs[24] takes strings[1] (ints[7] is 24), and bootstrapSpecs[0] takes
     * strings[30].
     */
    private static void initClasses() {
        // ints[6] is 30 (0xB1 ^ 0xAF), one slot for each string besides the separator.
        bootstrapSpecs = new String[ints[6]];
        bootstrapSpecs[ints[7]] = strings[ints[1]];

        bootstrapSpecs[ints[8]] = strings[ints[3]];

        bootstrapSpecs[ints[9]] = strings[ints[2]];

        bootstrapSpecs[ints[1]] = strings[ints[4]];

        bootstrapSpecs[ints[10]] = strings[ints[5]];

        bootstrapSpecs[ints[11]] = strings[ints[12]];

        bootstrapSpecs[ints[13]] = strings[ints[14]];

        bootstrapSpecs[ints[15]] = strings[ints[16]];

        bootstrapSpecs[ints[17]] = strings[ints[15]];

        bootstrapSpecs[ints[18]] = strings[ints[19]];

        bootstrapSpecs[ints[16]] = strings[ints[20]];

        bootstrapSpecs[ints[3]] = strings[ints[21]];

        bootstrapSpecs[ints[22]] = strings[ints[11]];

        bootstrapSpecs[ints[21]] = strings[ints[13]];

        bootstrapSpecs[ints[23]] = strings[ints[24]];

        bootstrapSpecs[ints[25]] = strings[ints[18]];

        bootstrapSpecs[ints[26]] = strings[ints[17]];

        bootstrapSpecs[ints[14]] = strings[ints[22]];

        bootstrapSpecs[ints[5]] = strings[ints[27]];

        bootstrapSpecs[ints[19]] = strings[ints[9]];

        bootstrapSpecs[ints[28]] = strings[ints[8]];

        bootstrapSpecs[ints[29]] = strings[ints[28]];

        bootstrapSpecs[ints[30]] = strings[ints[26]];

        bootstrapSpecs[ints[12]] = strings[ints[7]];

        bootstrapSpecs[ints[27]] = strings[ints[25]];

        bootstrapSpecs[ints[2]] = strings[ints[29]];

        bootstrapSpecs[ints[24]] = strings[ints[10]];

        bootstrapSpecs[ints[20]] = strings[ints[23]];

        bootstrapSpecs[ints[4]] = strings[ints[30]];

        bootstrapSpecs[ints[0]] = strings[ints[6]];

        // ints[4] is 4, so classes holds exactly the four field types listed on its declaration.
        classes = new Class[ints[4]];
        classes[ints[2]] = GameMode.class;
    classes[ints[1]] = int.class;
    classes[ints[0]] = HashMap.class;
    classes[ints[3]] = Round.class;
    }

    /**
     * Each entry is a small constant written as a length or an XOR; for example, ints[2] is 3 from
     * a three-space string, and ints[5] is 5 from 0x84 ^ 0x81.
     */
    private static void initInts() {
        ints = new int[32];
        // Both XORs give 0x33, so masking one with the complement of the other leaves 0.
        ints[0] = (0x82 ^ 0xB1)&~(0x7A ^ 0x49);
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0x7A ^ 0x7E;
        ints[5] = 0x84 ^ 0x81;
        ints[6] = 0xB1 ^ 0xAF;
        ints[7] = (0x83 ^ 0xBE)^(0x64 ^ 0x41);
        ints[8] = (0xFC^0xE9);
        ints[9] = (0x64 ^ 0x41)^(0x35 ^0x4);
        ints[10] = 0x60 ^ 0x7B;
        ints[11] = (0x6^0xB);
        ints[12] = 0x93 ^ 0x95;
        ints[13] = 0x94^0x9A;
        ints[14] = 0xA9 ^ 0xAE;
        ints[15] = 0xBF ^ 0xB6;
        ints[16] = 0x2E ^ 0x26;
        ints[17] = (0x18^0x9);
        ints[18] = 0x5B ^ 0x4B;
        ints[19] = 0xB0 ^ 0xBA;
        ints[20] = 0x45 ^ 0x4E;
        ints[21] = 0x7B ^ 0x77;
        ints[22] = 0xBD ^ 0xAF;
        ints[23] = (0xF^0x53)^(0x1D ^0x5D);
        ints[24] = 0xB6 ^ 0xB9;
        ints[25] = (0x3C^0x71)^(0x2B^0x7F);
        ints[26] = 0x38 ^ 0x2F;
        ints[27] = (0x4D^0x5E);
        ints[28] = 0xA7 ^ 0xB1;
        ints[29] = (0xA5^0x86)^(0x19^0x20);
        ints[30] = 0x5A ^ 0x47;
        ints[31] = 0x0F ^ 0x10;
    }

    // Resolves an invokedynamic site from its spec: owner class, member name, access kind (by length) and descriptor or field type index.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        // Stays null if a lookup throws; the catch then returns null, which Linkage.bootstrap
        // turns into a BootstrapMethodError for the caller.
        MethodHandle handle = null;
        try {
            // A name that is not a number, or that falls outside 0 to 29, throws here; the catch
            // turns that into a null result rather than an exception.
            String[] parts = bootstrapSpecs[Integer.parseInt(name)].split(strings[ints[0]]);
            // Loads and initializes the owner class through the default loader of this class.
            Class<?> cls = Class.forName(parts[ints[0]]);
            String member = parts[ints[1]];
            // Only the length of the third part matters: 0 or 1 means a static method, 2 a virtual
            // method, 3 an instance getter, 4 a static getter, 5 an instance setter, and anything
            // longer a static setter.
            int type1 = parts[ints[2]].length();
            if (type1 <= ints[3]) {
                // Method specs carry a JVM descriptor such as (I)V, resolved with this class's
                // loader so that game types like Round can be found.
                MethodType desc = MethodType.fromMethodDescriptorString(parts[ints[3]],
                        RoundManager.class.getClassLoader());
                if (type1 == ints[3]) {
                    // A virtual handle takes the receiver as its first parameter, which is why
                    // helpers such as getWinner pass the Round first.
                    handle = lookup.findVirtual(cls, member, desc);
                } else {
                    handle = lookup.findStatic(cls, member, desc);
                }
            } else {
                // Field specs carry an index into classes instead of a descriptor; with index 2,
                // for example, the field must have type Round.
                Class<?> typ = classes[Integer.parseInt(parts[ints[3]])];
                if (type1 == ints[2]) {
                    handle = lookup.findGetter(cls, member, typ);
                } else if (type1 == ints[4]) {
                    handle = lookup.findStaticGetter(cls, member, typ);
                } else if (type1 == ints[5]) {
                    handle = lookup.findSetter(cls, member, typ);
                } else {
                    handle = lookup.findStaticSetter(cls, member, typ);
                }
            }
            // A constant call site never changes its target, so caching the CallSite object in a
            // Linkage cell is enough to reuse the handle.
            return new ConstantCallSite(handle);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Per-site cache holding either the linked value or the linkage error.
    private static final class Linkage {
        /**
         * One slot per helper: each index from 0 to 46 is owned by exactly one helper, so helpers
         * with the same type still link and cache separately.
         */
        static final AtomicReferenceArray<Linkage> cells =new AtomicReferenceArray(47);
        /**
         * Set when linking succeeded; it holds a CallSite for the helpers and a MethodHandle for
         * siteBootstrap.
         */
        final Object value;
        /**
         * Set when linking failed; get rethrows this same error on every later call, so a broken
         * site is never linked a second time.
         */
        final LinkageError error;




        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only stores into an empty slot, so when two threads link the same site at
         * once, the first result stored wins and both callers return it; the loser's work is
         * discarded.
         */
        static Linkage keep(int idx, Object value, LinkageError error) {
            cells.compareAndSet(idx, null, new Linkage(value, error));
            return cells.get(idx);
        }

        Object get() {
            // Rethrowing the stored error makes every call to a failed site fail the same way as
            // the first one did.
            if (this.error != null) throw this.error;
            return this.value;
        }

        /**
         * arguments are the lookup, the site name and the expected MethodType, in that order, so
         * arguments[2] is the type the helper's invokeExact relies on.
         */
        static Object bootstrap(MethodHandle bootstrap, Object...arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                // A null from the bootstrap method also lands here, since null is not an instance
                // of CallSite; the resulting exception is then wrapped below.
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // The target must match the helper's MethodType exactly, because invokeExact in
                // the helper would reject any other type at call time.
                if (!((CallSite)result).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error thr) {
                // Errors such as LinkageError pass through unchanged so the helper can cache them
                // as they are.
                throw thr;
            } catch (Throwable thr) {
                // BootstrapMethodError is a LinkageError, so the helper's catch stores it in the
                // cell and later calls rethrow it.
                throw new BootstrapMethodError(thr);
            }
        }

        static Object constant(MethodHandle bootstrap, Object...arguments){
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error thr) {
                throw thr;
            } catch (Throwable thr) {
                throw new BootstrapMethodError(thr);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError: a LinkageError cause
         * is returned as it is, IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException ref){
            if (ref.getCause() instanceof LinkageError) return (LinkageError)ref.getCause();
            LinkageError thr = new IncompatibleClassChangeError(ref.getMessage());
            if (ref instanceof IllegalAccessException) thr = new IllegalAccessError(ref.getMessage());
            if (ref instanceof NoSuchMethodException) thr = new NoSuchMethodError(ref.getMessage());
            if (ref instanceof NoSuchFieldException) thr = new NoSuchFieldError(ref.getMessage());
            // Keeps the original failure as the cause, preferring the exception's own cause when
            // one exists.
            thr.initCause(ref.getCause() == null ? ref : ref.getCause());
            return thr;
        }

        /**
         * The cast to T is erased, so any Throwable, checked or not, is rethrown unchanged; the
         * RuntimeException return type only lets callers write throw in front, and the method
         * never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thr) throws T {
            throw (T)thr;
        }

    }

    /**
     * Cell 8, type (RoundManager, int) void; used only by the constructor, and it has its own cell
     * apart from setGameIndex even though both share siteType8.
     */
    private static void initGameIndex(RoundManager object, int value) {
        // A filled slot skips linking entirely, so only the first call, or racing first calls, pay
        // for the bootstrap.
        Linkage match = Linkage.cells.get(8);
        if (match == null) {
            try {match = Linkage.keep(8,
                            Linkage.bootstrap(siteBootstrap(), MethodHandles.lookup(), "",
                                    siteType8()),
                            null);
            } catch (LinkageError ex) {
                // Caching the error means the next call throws it from match.get() without running
                // bootstrap again.
                match = Linkage.keep(8, null, ex);
            }
        }

        // match.get() sits inside the try, so a cached linkage error and any exception thrown by
        // the target both leave through pass unchanged.
        try {
            ((CallSite) match.get()).getTarget().invokeExact(object, value);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 9, type (RoundManager, int) void; nextRound passes the old counter plus one.
     */
    private static void setGameIndex(RoundManager object, int value) {
        Linkage match = Linkage.cells.get(9);
        if (match == null) {
            try {match = Linkage.keep(9,
                            Linkage.bootstrap(siteBootstrap(), MethodHandles.lookup(), "",
                                    siteType8()),
                            null);
            } catch (LinkageError ex) {
                match = Linkage.keep(9, null, ex);
            }
        }

        try {
            ((CallSite) match.get()).getTarget().invokeExact(object, value);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 10, type (RoundManager) int; gives the value that nextRound raises by one.
     */
    private static int getGameIndex(RoundManager object) {
        Linkage match = Linkage.cells.get(10);
        if (match == null) {
            try {match = Linkage.keep(10,
                            Linkage.bootstrap(siteBootstrap(), MethodHandles.lookup(), "",
                                    siteType9()),
                            null);
            } catch (LinkageError ex) {
                match = Linkage.keep(10, null, ex);
            }
        }

        try {
            return (int) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 16, type (RoundManager) Round; its round supplies the history key through
     * getRoundNumber.
     */
    private static Round getCurrentRoundValue(RoundManager object) {
        Linkage match = Linkage.cells.get(16);
        if (match == null) {
            try {match = Linkage.keep(16,
                            Linkage.bootstrap(siteBootstrap(), MethodHandles.lookup(), "",
                                    siteType10()),
                            null);
            } catch (LinkageError ex) {
                match = Linkage.keep(16, null, ex);
            }
        }

        try {
            return (Round) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 17, type (RoundManager) Round; its round is the value stored in history.
     */
    private static Round getCurrentRoundKey(RoundManager object) {
        Linkage match = Linkage.cells.get(17);
        if (match == null) {
            try {match = Linkage.keep(17,
                            Linkage.bootstrap(siteBootstrap(), MethodHandles.lookup(), "",
                                    siteType10()),
                            null);
            } catch (LinkageError ex) {
                match = Linkage.keep(17, null, ex);
            }
        }

        try {
            return (Round) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 18, type (Collection) Iterator; walks the teams during the winner search.
     */
    private static Iterator iteratorOf(Collection object) {
        Linkage match = Linkage.cells.get(18);
        if (match == null) {
            try {match = Linkage.keep(18,
                            Linkage.bootstrap(siteBootstrap(), MethodHandles.lookup(), "",
                                    siteType14()),
                            null);
            } catch (LinkageError ex) {
                match = Linkage.keep(18, null, ex);
            }
        }

        try {
            return (Iterator) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 19, type (CaptureTheFlag) Collection; gives the teams that the winner search iterates.
     */
    private static Collection getTeams(CaptureTheFlag object) {
        Linkage match = Linkage.cells.get(19);
        if (match == null) {
            try {match = Linkage.keep(19,
                            Linkage.bootstrap(siteBootstrap(), MethodHandles.lookup(), "",
                                    siteType15()),
                            null);
            } catch (LinkageError ex) {
                match = Linkage.keep(19, null, ex);
            }
        }

        try {
            return (Collection) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 20, type () CaptureTheFlag; with no receiver, its spec must be a static method or a
     * static getter.
     */
    private static CaptureTheFlag getGame() {
        Linkage match = Linkage.cells.get(20);
        if (match == null) {
            try {match = Linkage.keep(20,
                            Linkage.bootstrap(siteBootstrap(), MethodHandles.lookup(), "",
                                    siteType16()),
                            null);
            } catch (LinkageError ex) {
                match = Linkage.keep(20, null, ex);
            }
        }

        try {
            return (CaptureTheFlag) ((CallSite) match.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 22, type (Iterator) Object; nextRound casts each result to CTFTeam, so any other
     * element type throws ClassCastException there.
     */
    private static Object nextOf(Iterator object) {
        Linkage match = Linkage.cells.get(22);
        if (match == null) {
            try {match = Linkage.keep(22,
                            Linkage.bootstrap(siteBootstrap(), MethodHandles.lookup(), "",
                                    siteType18()),
                            null);
            } catch (LinkageError ex) {
                match = Linkage.keep(22, null, ex);
            }
        }

        try {
            return (Object) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 27, type () CaptureTheFlag; gives the game that receives the winning team.
     */
    private static CaptureTheFlag getGameForWinner() {
        Linkage match = Linkage.cells.get(27);
        if (match == null) {
            try {match = Linkage.keep(27,
                            Linkage.bootstrap(siteBootstrap(), MethodHandles.lookup(), "",
                                    siteType16()),
                            null);
            } catch (LinkageError ex) {
                match = Linkage.keep(27, null, ex);
            }
        }

        try {
            return (CaptureTheFlag) ((CallSite) match.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 28, type (Phase) void; runs after the winner is set and just before nextRound returns.
     */
    private static void finishPhase(Phase object) {
        Linkage match = Linkage.cells.get(28);
        if (match == null) {
            try {match = Linkage.keep(28,
                            Linkage.bootstrap(siteBootstrap(), MethodHandles.lookup(), "",
                                    siteType22()),
                            null);
            } catch (LinkageError ex) {
                match = Linkage.keep(28, null, ex);
            }
        }

        try {
            ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 30, type () CaptureTheFlag; gives the game whose Phase is finished.
     */
    private static CaptureTheFlag getGameForPhase() {
        Linkage match = Linkage.cells.get(30);
        if (match == null) {
            try {match = Linkage.keep(30,
                            Linkage.bootstrap(siteBootstrap(), MethodHandles.lookup(), "",
                                    siteType16()),
                            null);
            } catch (LinkageError ex) {
                match = Linkage.keep(30, null, ex);
            }
        }

        try {
            return (CaptureTheFlag) ((CallSite) match.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 34, type (Iterator) boolean; drives the outer loop of the player reset.
     */
    private static boolean hasNextTeam(Iterator object) {
        Linkage match = Linkage.cells.get(34);
        if (match == null) {
            try {match = Linkage.keep(34,
                            Linkage.bootstrap(siteBootstrap(), MethodHandles.lookup(), "",
                                    siteType17()),
                            null);
            } catch (LinkageError ex) {
                match = Linkage.keep(34, null, ex);
            }
        }

        try {
            return (boolean) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 35, type (Iterator) Object; the result is cast to CTFTeam in nextRound.
     */
    private static Object nextTeam(Iterator object) {
        Linkage match = Linkage.cells.get(35);
        if (match == null) {
            try {match = Linkage.keep(35,
                            Linkage.bootstrap(siteBootstrap(), MethodHandles.lookup(), "",
                                    siteType18()),
                            null);
            } catch (LinkageError ex) {
                match = Linkage.keep(35, null, ex);
            }
        }

        try {
            return (Object) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 38, type (Iterator) boolean; drives the inner loop over one team's players.
     */
    private static boolean hasNextPlayer(Iterator object) {
        Linkage match = Linkage.cells.get(38);
        if (match == null) {
            try {match = Linkage.keep(38,
                            Linkage.bootstrap(siteBootstrap(), MethodHandles.lookup(), "",
                                    siteType17()),
                            null);
            } catch (LinkageError ex) {
                match = Linkage.keep(38, null, ex);
            }
        }

        try {
            return (boolean) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 39, type (Iterator) Object; the result is cast to AbstractGamePlayer in nextRound.
     */
    private static Object nextPlayer(Iterator object) {
        Linkage match = Linkage.cells.get(39);
        if (match == null) {
            try {match = Linkage.keep(39,
                            Linkage.bootstrap(siteBootstrap(), MethodHandles.lookup(), "",
                                    siteType18()),
                            null);
            } catch (LinkageError ex) {
                match = Linkage.keep(39, null, ex);
            }
        }

        try {
            return (Object) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 15, type (Round) int; its result becomes the history key after boxInt.
     */
    private static int getRoundNumber(Round object) {
        Linkage match = Linkage.cells.get(15);
        if (match == null) {
              try {match = Linkage.keep(
                     15,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType13()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(15, null, ex);
                  }}

        try {
            return (int) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 14, type (int) Integer; has no receiver, so its spec must name a static method.
     */
    private static Integer boxInt(int i) {
        Linkage match = Linkage.cells.get(14);
        if (match == null) {
              try {match = Linkage.keep(
                     14,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType12()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(14, null, ex);
                  }}

        try {
            return (Integer) ((CallSite) match.get()).getTarget().invokeExact(i);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 13, type (RoundManager) HashMap; gives the map that historyPut writes into.
     */
    private static HashMap getHistoryField(RoundManager object) {
        Linkage match = Linkage.cells.get(13);
        if (match == null) {
              try {match = Linkage.keep(
                     13,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType5()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(13, null, ex);
                  }}

        try {
            return (HashMap) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 12, type (HashMap, Object, Object) Object; the key is passed before the value, and
     * nextRound ignores the returned object.
     */
    private static Object historyPut(HashMap object, Object o2, Object o3) {
        Linkage match = Linkage.cells.get(12);
        if (match == null) {
              try {match = Linkage.keep(
                     12,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType11()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(12, null, ex);
                  }}

        try {
            return (Object) ((CallSite) match.get()).getTarget().invokeExact(object, o2, o3);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 11, type (RoundManager) Round; only its null test is used, to skip the history and
     * winner steps.
     */
    private static Round getCurrentRound(RoundManager object) {
        Linkage match = Linkage.cells.get(11);
        if (match == null) {
              try {match = Linkage.keep(
                     11,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType10()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(11, null, ex);
                  }}

        try {
            return (Round) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 43, type (RoundManager, Round) void; stores the Round made with the new counter.
     */
    private static void setCurrentRound(RoundManager object, Round object2) {
        Linkage match = Linkage.cells.get(43);
        if (match == null) {
              try {match = Linkage.keep(
                     43,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType29()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(43, null, ex);
                  }}

        try {
            ((CallSite) match.get()).getTarget().invokeExact(object, object2);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 44, type (RoundManager) int; read after setGameIndex, so it sees the raised value.
     */
    private static int getGameIndexValue(RoundManager object) {
        Linkage match = Linkage.cells.get(44);
        if (match == null) {
              try {match = Linkage.keep(
                     44,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType9()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(44, null, ex);
                  }}

        try {
            return (int) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 45, type (Round) void; called last in nextRound, on the round read back through
     * getLastRound.
     */
    private static void startRound(Round object) {
        Linkage match = Linkage.cells.get(45);
        if (match == null) {
              try {match = Linkage.keep(
                     45,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType30()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(45, null, ex);
                  }}

        try {
            ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 46, type (RoundManager) Round; reads the round that setCurrentRound stored just before.
     */
    private static Round getLastRound(RoundManager object) {
        Linkage match = Linkage.cells.get(46);
        if (match == null) {
              try {match = Linkage.keep(
                     46,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType10()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(46, null, ex);
                  }}

        try {
            return (Round) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 41, type (AbstractGamePlayer) Player; gives the Bukkit player whose game mode is
     * changed.
     */
    private static Player getBukkitPlayer(AbstractGamePlayer object) {
        Linkage match = Linkage.cells.get(41);
        if (match == null) {
              try {match = Linkage.keep(
                     41,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType27()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(41, null, ex);
                  }}

        try {
            return (Player) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 40, type (Player, GameMode) void; applied to each player during the reset.
     */
    private static void setGameMode(Player object, GameMode object2) {
        Linkage match = Linkage.cells.get(40);
        if (match == null) {
              try {match = Linkage.keep(
                     40,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType26()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(40, null, ex);
                  }}

        try {
            ((CallSite) match.get()).getTarget().invokeExact(object, object2);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 42, type () GameMode; a static call or static getter, invoked once for each player.
     */
    private static GameMode getDefaultGameMode() {
        Linkage match = Linkage.cells.get(42);
        if (match == null) {
              try {match = Linkage.keep(
                     42,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType28()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(42, null, ex);
                  }}

        try {
            return (GameMode) ((CallSite) match.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 37, type (CTFTeam) List; gives the players of one team.
     */
    private static List getPlayers(CTFTeam object) {
        Linkage match = Linkage.cells.get(37);
        if (match == null) {
              try {match = Linkage.keep(
                     37,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType25()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(37, null, ex);
                  }}

        try {
            return (List) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 36, type (List) Iterator; a separate cell from the Collection iterators in cells 18 and
     * 31, because its parameter type differs.
     */
    private static Iterator iteratorOfPlayers(List object) {
        Linkage match = Linkage.cells.get(36);
        if (match == null) {
              try {match = Linkage.keep(
                     36,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType24()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(36, null, ex);
                  }}

        try {
            return (Iterator) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 33, type () CaptureTheFlag; gives the game whose teams are reset.
     */
    private static CaptureTheFlag getGameForTeams() {
        Linkage match = Linkage.cells.get(33);
        if (match == null) {
              try {match = Linkage.keep(
                     33,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType16()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(33, null, ex);
                  }}

        try {
            return (CaptureTheFlag) ((CallSite) match.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 32, type (CaptureTheFlag) Collection; same type as getTeams, but it is linked in its
     * own cell.
     */
    private static Collection getTeamsOf(CaptureTheFlag object) {
        Linkage match = Linkage.cells.get(32);
        if (match == null) {
              try {match = Linkage.keep(
                     32,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType15()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(32, null, ex);
                  }}

        try {
            return (Collection) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 31, type (Collection) Iterator; iterates the teams for the player reset.
     */
    private static Iterator iteratorOfAll(Collection object) {
        Linkage match = Linkage.cells.get(31);
        if (match == null) {
              try {match = Linkage.keep(
                     31,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType14()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(31, null, ex);
                  }}

        try {
            return (Iterator) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 29, type (CaptureTheFlag) Phase; its result is passed straight to finishPhase.
     */
    private static Phase getPhase(CaptureTheFlag object) {
        Linkage match = Linkage.cells.get(29);
        if (match == null) {
              try {match = Linkage.keep(
                     29,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType23()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(29, null, ex);
                  }}

        try {
            return (Phase) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 26, type (CaptureTheFlag, CTFTeam) void; receives the first team whose count matched.
     */
    private static void setGameWinner(CaptureTheFlag object, CTFTeam object2) {
        Linkage match = Linkage.cells.get(26);
        if (match == null) {
              try {match = Linkage.keep(
                     26,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType21()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(26, null, ex);
                  }}

        try {
            ((CallSite) match.get()).getTarget().invokeExact(object, object2);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 24, type (CaptureTheFlag) int; fetched again for each team that is checked before a
     * winner is found.
     */
    private static int getWinsRequired(CaptureTheFlag object) {
        Linkage match = Linkage.cells.get(24);
        if (match == null) {
              try {match = Linkage.keep(
                     24,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType20()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(24, null, ex);
                  }}

        try {
            return (int) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 21, type (Iterator) boolean; drives the winner-search loop to the end, even after a
     * winner is found.
     */
    private static boolean hasNext(Iterator object) {
        Linkage match = Linkage.cells.get(21);
        if (match == null) {
              try {match = Linkage.keep(
                     21,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType17()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(21, null, ex);
                  }}

        try {
            return (boolean) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 23, type (RoundManager, CTFTeam) int; gives the count compared against getWinsRequired
     * for each team.
     */
    private static int winsOf(RoundManager object, CTFTeam object2) {
        Linkage match = Linkage.cells.get(23);
        if (match == null) {
              try {match = Linkage.keep(
                     23,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType19()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(23, null, ex);
                  }}

        try {
            return (int) ((CallSite) match.get()).getTarget().invokeExact(object, object2);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 25, type () CaptureTheFlag; gives the game that supplies the required count.
     */
    private static CaptureTheFlag getGameForWins() {
        Linkage match = Linkage.cells.get(25);
        if (match == null) {
              try {match = Linkage.keep(
                     25,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType16()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(25, null, ex);
                  }}

        try {
            return (CaptureTheFlag) ((CallSite) match.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 7, type (Round) CTFTeam; called once for each history entry by getWinsCount's filter.
     */
    private static CTFTeam getWinner(Round object) {
        Linkage match = Linkage.cells.get(7);
        if (match == null) {
              try {match = Linkage.keep(
                     7,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType7()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(7, null, ex);
                  }}

        try {
            return (CTFTeam) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 5, type (RoundManager) HashMap; shares siteType5 with getHistoryField but is linked in
     * a different cell.
     */
    private static HashMap getHistory(RoundManager object) {
        Linkage match = Linkage.cells.get(5);
        if (match == null) {
              try {match = Linkage.keep(
                     5,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType5()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(5, null, ex);
                  }}

        try {
            return (HashMap) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 4, type (HashMap) Collection; gives the rounds that getWinsCount streams.
     */
    private static Collection valuesOf(HashMap object) {
        Linkage match = Linkage.cells.get(4);
        if (match == null) {
              try {match = Linkage.keep(
                     4,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType4()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(4, null, ex);
                  }}

        try {
            return (Collection) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 6, type (Object, Object) boolean; the filter test in getWinsCount, with the team first
     * and the round's winner second.
     */
    private static boolean isSameObject(Object object, Object object2) {
        Linkage match = Linkage.cells.get(6);
        if (match == null) {
              try {match = Linkage.keep(
                     6,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType6()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(6, null, ex);
                  }}

        try {
            return (boolean) ((CallSite) match.get()).getTarget().invokeExact(object, object2);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 3, type (Collection) Stream; the first stage of getWinsCount.
     */
    private static Stream streamOf(Collection object) {
        Linkage match = Linkage.cells.get(3);
        if (match == null) {
              try {match = Linkage.keep(
                     3,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType3()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(3, null, ex);
                  }}

        try {
            return (Stream) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 2, type (Stream, Predicate) Stream; the predicate is the lambda built in getWinsCount.
     */
    private static Stream streamFilter(Stream stream, Predicate predicate) {
        Linkage match = Linkage.cells.get(2);
        if (match == null) {
            try {match = Linkage.keep(2,
                            Linkage.bootstrap(siteBootstrap(), MethodHandles.lookup(), "",
                                    siteType2()),
                            null);
            } catch (LinkageError ex) {
                match = Linkage.keep(2, null, ex);
            }
        }

        try {
            return (Stream) ((CallSite) match.get()).getTarget().invokeExact(stream, predicate);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Cell 0, type (Stream) long; its long result is cast to int by getWinsCount.
     */
    private static long streamCount(Stream object) {
        Linkage match = Linkage.cells.get(0);
        if (match == null) {
              try {match = Linkage.keep(
                     0,
                      Linkage.bootstrap(

  siteBootstrap(), MethodHandles.lookup(), "", siteType1()


                       ),
                      null);} catch (LinkageError ex) {match = Linkage.keep(0, null, ex);
                  }}

        try {
            return (long) ((CallSite) match.get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }



  /**
   * Shape of the bootstrap method itself: it takes a Lookup, a name and a MethodType and returns a
   * CallSite; it is used only when siteBootstrap looks that method up.
   */
  private static MethodType siteType0(){
      return  MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class

                                                    });
      }
  /**
   * The long return matches what getWinsCount casts to int.
   */
  private static MethodType siteType1(){
      return  MethodType.methodType(long.class, new Class[]{Stream.class

                                                    });
      }
      private static MethodType siteType2(){
          return  MethodType.methodType(Stream.class, new Class[]{Stream.class, Predicate.class

                                                        });
          }
          private static MethodType siteType3(){
              return  MethodType.methodType(Stream.class, new Class[]{Collection.class

                                                            });
              }
              /**
               * Finds, once, the static method of this class that has the siteType0 shape, which
               * is the shape bootstrap has, and caches its handle in cell 1, the only cell that
               * holds a MethodHandle rather than a CallSite.
               */
              private static MethodHandle siteBootstrap(){
                  Linkage match = Linkage.cells.get(1);
                  if (match == null) {
                      try {
                          // Any access check here is made as this class, so a private static
                          // method of this class can be found.
                          match = Linkage.keep(1, MethodHandles.lookup().findStatic(RoundManager.class, "", siteType0()), null);
                      } catch (ReflectiveOperationException ex) {
                          // Reflective failures are turned into LinkageErrors so that the cell
                          // holds only Error types, which get can throw without declaring them.
                          match = Linkage.keep(1, null, Linkage.failure(ex));
                      } catch (LinkageError ex) {
                          match = Linkage.keep(1, null, ex);
                      }
                  }
                  // A cached failure is rethrown here, which makes every helper's first link
                  // attempt fail with the same error.
                  return (MethodHandle) match.get();
                  }
                  /**
                   * The receiver-first shape used by getHistory and getHistoryField.
                   */
                  private static MethodType siteType5(){
                      return  MethodType.methodType(HashMap.class, new Class[]{RoundManager.class

                                                                    });
                      }
                      private static MethodType siteType4(){
                          return  MethodType.methodType(Collection.class, new Class[]{HashMap.class

                                                                        });
                          }
                          private static MethodType siteType6(){
                              return  MethodType.methodType(boolean.class, new Class[]{Object.class, Object.class

                                                                            });
                              }
                              private static MethodType siteType7(){
                                  return  MethodType.methodType(CTFTeam.class, new Class[]{Round.class

                                                                                });
                                  }
                                  /**
                                   * A setter-shaped type with no return value, shared by
                                   * initGameIndex and setGameIndex.
                                   */
                                  private static MethodType siteType8(){
                                      return  MethodType.methodType(void.class, new Class[]{RoundManager.class, int.class

                                                                                    });
                                      }
                                      private static MethodType siteType9(){
                                          return  MethodType.methodType(int.class, new Class[]{RoundManager.class

                                                                                        });
                                          }
                                          /**
                                           * Used by four helpers: getCurrentRound,
                                           * getCurrentRoundValue, getCurrentRoundKey and
                                           * getLastRound.
                                           */
                                          private static MethodType siteType10(){
                                              return  MethodType.methodType(Round.class, new Class[]{RoundManager.class

                                                                                            });
                                              }
                                              /**
                                               * Every parameter is declared as a plain type, so
                                               * historyPut has to pass a HashMap and two Objects
                                               * exactly.
                                               */
                                              private static MethodType siteType11(){
                                                  return  MethodType.methodType(Object.class, new Class[]{HashMap.class, Object.class, Object.class

                                                                                                });
                                                  }
                                                  private static MethodType siteType12(){
                                                      return  MethodType.methodType(Integer.class, new Class[]{int.class

                                                                                                    });
                                                      }
                                                      private static MethodType siteType13(){
                                                          return  MethodType.methodType(int.class, new Class[]{Round.class

                                                                                                        });
                                                          }
                                                          private static MethodType siteType14(){
                                                              return  MethodType.methodType(Iterator.class, new Class[]{Collection.class

                                                                                                            });
                                                              }
                                                              private static MethodType siteType15(){
                                                                  return  MethodType.methodType(Collection.class, new Class[]{CaptureTheFlag.class

                                                                                                            });
                                                                  }
                                                                  /**
                                                                   * The empty parameter list means no receiver; five
                                                                   * helpers share this type, each in its own cell.
                                                                   */
                                                                  private static MethodType siteType16(){
                                                                      return  MethodType.methodType(CaptureTheFlag.class, new Class[]{

                                                                                                                      });
                                                                      }
                                                                      /**
                                                                       * Shared by the three hasNext-style helpers, each of
                                                                       * which takes only an Iterator.
                                                                       */
                                                                      private static MethodType siteType17(){
                                                                          return  MethodType.methodType(boolean.class, new Class[]{Iterator.class

                                                                                                                });
                                                                          }
                                                                          /**
                                                                           * Returns Object, so the caller must cast each
                                                                           * element it gets.
                                                                           */
                                                                          private static MethodType siteType18(){
                                                                              return  MethodType.methodType(Object.class, new Class[]{Iterator.class

                                                                                                                    });
                                                                              }
                                                                              private static MethodType siteType19(){
                                                                                  return  MethodType.methodType(int.class, new Class[]{RoundManager.class, CTFTeam.class

                                                                                                                        });
                                                                                  }
                                                                                  private static MethodType siteType20(){
                                                                                      return  MethodType.methodType(int.class, new Class[]{CaptureTheFlag.class

                                                                                                                            });
                                                                                      }
                                                                                      private static MethodType siteType21(){
                                                                                          return  MethodType.methodType(void.class, new Class[]{CaptureTheFlag.class, CTFTeam.class

                                                                                                                                });
                                                                                          }
                                                                                          /**
                                                                                           * A target that takes one Phase and returns nothing,
                                                                                           * as finishPhase needs.
                                                                                           */
                                                                                          private static MethodType siteType22(){
                                                                                              return  MethodType.methodType(void.class, new Class[]{Phase.class

                                                                                                                                        });
                                                                                              }
                                                                                              private static MethodType siteType23(){
                                                                                                  return  MethodType.methodType(Phase.class, new Class[]{CaptureTheFlag.class

                                                                                                                                            });
                                                                                                  }
                                                                                                  private static MethodType siteType24(){
                                                                                                      return  MethodType.methodType(Iterator.class, new Class[]{List.class

                                                                                                                                                });
                                                                                                      }
                                                                                                      private static MethodType siteType25(){
                                                                                                          return  MethodType.methodType(List.class, new Class[]{CTFTeam.class

                                                                                                                                                });
                                                                                                          }
                                                                                                          /**
                                                                                                           * The parameter order is the player first, then the
                                                                                                           * mode, which matches the call in nextRound.
                                                                                                           */
                                                                                                          private static MethodType siteType26(){
                                                                                                              return  MethodType.methodType(void.class, new Class[]{Player.class, GameMode.class

                                                                                                                                                        });
                                                                                                              }
                                                                                                              private static MethodType siteType27(){
                                                                                                                  return  MethodType.methodType(Player.class, new Class[]{AbstractGamePlayer.class

                                                                                                                                                            });
                                                                                                                  }
                                                                                                                  /**
                                                                                                                   * A target with no arguments that returns a
                                                                                                                   * GameMode, as getDefaultGameMode needs.
                                                                                                                   */
                                                                                                                  private static MethodType siteType28(){
                                                                                                                      return  MethodType.methodType(GameMode.class, new Class[]{

                                                                                                                                                                      });
                                                                                                                      }
                                                                                                                      private static MethodType siteType29(){
                                                                                                                          return  MethodType.methodType(void.class, new Class[]{RoundManager.class, Round.class

                                                                                                                                                                        });
                                                                                                                          }
                                                                                                                          /**
                                                                                                                           * A target that takes a Round and returns nothing,
                                                                                                                           * as startRound needs.
                                                                                                                           */
                                                                                                                          private static MethodType siteType30(){
                                                                                                                              return  MethodType.methodType(void.class, new Class[]{Round.class

                                                                                                                                                                            });
                                                                                                                              }

}
