/*
 * Team subclass for the QSG game that teleports a player to their team's spawn and looks up a
 * spawn location from the game's map data. Each call into the game API goes through a small static
 * wrapper. On first use, the wrapper asks the bootstrap handle for a call site and caches it, or
 * the linkage error, in one slot of Linkage.cells. It then calls the site's target with
 * invokeExact. bootstrap turns the site name into an index into memberRefs, splits that reference
 * into owner, member name, kind marker and descriptor, and looks up the matching method handle.
 */
package net.galrevik.games.qsg;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.teams.Team;
import net.galrevik.gameapi.teams.TeamAdapter;
import net.galrevik.gameapi.teams.TeamNameType;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class QSGTeam extends Team {

    /**
     * Passes everything straight to Team; this constructor also supplies a map id, which getSpawn
     * later reads back through getMapId.
     */
    public QSGTeam(TeamAdapter<? extends Team> adapter, String name, ChatColor chatColor, int maxPlayers, List<AbstractGamePlayer> players, int mapId, TeamNameType nameType) {
        super(adapter, name, chatColor, maxPlayers, players, mapId, nameType);
    }

    public QSGTeam(TeamAdapter<? extends Team> adapter, String name, ChatColor chatColor, int maxPlayers, List<AbstractGamePlayer> players, TeamNameType nameType) {
        super(adapter, name, chatColor, maxPlayers, players, nameType);
    }

    /**
     * Resolves the Bukkit player and this team's spawn location through two cached call sites,
     * then teleports; the boolean returned by teleportPlayer is discarded.
     */
    public void teleportSpawn(AbstractGamePlayer gamePlayer) {

        teleportPlayer(getBukkitPlayer(gamePlayer), getSpawnLocation(this));

    }

    public Location getSpawn() {

        // Chains the lookups: current game, its map, the map as a HashMap, the entry for this
        // team's boxed map id (cast to HashMap), and finally the value under strings[ints[0]],
        // cast to Location; an entry of another type throws ClassCastException at the cast.
        return (Location) mapGet((HashMap) mapGetValue(toHashMap(getMap(getGame())), boxInt(getMapId(this))), strings[ints[0]]);

    }

    /**
     * Hashes the secret, keeps the first ints[9] bytes of the digest as a DES key, and decrypts
     * the Base64 input in mode ints[3], which is 2, the value of Cipher.DECRYPT_MODE. Any
     * exception is printed and becomes a null result instead of a throw.
     */
    private static String decryptDesTrimmed(String input, String secret) {
        try {
            byte[] keyData = MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(keyData, ints[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], keySpec);
            return new String(
                    cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to text, then XORs each character with a secret character chosen by
     * a running index taken modulo the secret length, so a three-character secret repeats every
     * three input characters.
     */
    private static String xorDecode(String input, String secret) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] secretChars = secret.toCharArray();
        int index = ints[0];
        for (char current : input.toCharArray()) {
            result.append((char) (current ^ secretChars[index % secretChars.length]));
            index++;

        }
        return String.valueOf(result);
    }

    /**
     * Like decryptDesTrimmed, but the key is the whole digest rather than a truncated copy; it
     * decrypts in mode ints[3] (decrypt), and errors are printed and give null.
     */
    private static String decryptWithDigestKey(String input, String secret) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(
                    (MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8))),
                    "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], keySpec);
            return new String(
                    cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Resolves an encoded member reference into a constant call site
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The site name is parsed as a decimal index into memberRefs; a non-numeric or
            // out-of-range name lands in the catch and yields a null call site.
            String memberRef = memberRefs[Integer.parseInt(siteIndex)];
            // The separator strings[ints[1]] is treated by split as a regular expression; part 0
            // names the owner class and part 1 the member.
            String[] parts = memberRef.split(strings[ints[1]]);
            Class<?> owner = Class.forName(parts[ints[0]]);
            String memberName = parts[ints[1]];
            MethodHandle handle = null;
            // the length of the third part selects the kind of handle
            int kind = parts[ints[2]].length();
            // A marker length of at most 2 (ints[3]) means a method, and part 3 is then a JVM
            // method descriptor resolved with this class's loader. A length of exactly 2 gives a
            // virtual lookup; anything shorter gives a static one.
            if (kind <= ints[3]) {
                MethodType descriptorType = MethodType.fromMethodDescriptorString(parts[ints[3]], QSGTeam.class.getClassLoader());
                if (kind == ints[3]) {
                    handle = lookup.findVirtual(owner, memberName, descriptorType);
                } else {
                    handle = lookup.findStatic(owner, memberName, descriptorType);
                }
            } else {
                // Longer markers mean a field, with part 3 a decimal index into classes giving its
                // type. Length 3 (ints[2]) selects an instance getter, ints[4] a static getter,
                // ints[5] an instance setter, and any other length a static setter.
                Class<?> fieldType = classes[Integer.parseInt(parts[ints[3]])];
                if (kind == ints[2]) {
                    handle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == ints[4]) {
                    handle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == ints[5]) {
                    handle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite never changes target, so each site resolves to one member for the
            // life of the class.
            return new ConstantCallSite(handle);
        } catch (Exception exception) {
            // The null returned here is not a CallSite, so Linkage.site rejects it with a
            // ClassCastException wrapped in BootstrapMethodError.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Per-site cache plus helpers that follow bootstrap-linking rules: Errors propagate unchanged,
     * other throwables become BootstrapMethodError, and the returned site's type is checked.
     */
    private static final class Linkage {
        /**
         * Immutable outcome of one linkage attempt, either a value or the LinkageError it failed
         * with; get rethrows the stored error on every call, so a site that failed keeps failing
         * the same way.
         */
        static class Cell {
            final Object value;
            final LinkageError error;

            Cell(Object value, LinkageError error) {
                this.value = value;
                this.error = error;
            }

            Object get() {
                if (error != null)
                    throw error;
                return value;
            }
        }

        /**
         * One slot per wrapper key 0 to 10: slot 1 holds the bootstrap handle, and every other
         * slot holds a call site.
         */
        static final AtomicReferenceArray<Linkage.Cell> cells = new AtomicReferenceArray<>(11);

        static Linkage.Cell keep(int key, Object v, LinkageError e) {
            // compareAndSet installs the new cell only if the slot is still empty. If two threads
            // link at once, the first stored outcome wins and both return that stored cell, which
            // may not be the one they built.
            cells.compareAndSet(key, null, new Linkage.Cell(v, e));
            return cells.get(key);

        }

        /**
         * Calls the bootstrap with (lookup, name, type). It accepts only a CallSite whose target
         * type equals args[2], the type the wrapper will pass to invokeExact.
         */
        static Object site(MethodHandle mh, Object... args) {
            try {
                Object result = mh.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                CallSite cs = (CallSite) result;
                if (!cs.getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }

        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters. Its result is passed through an identity handle for the class in args[2],
         * which casts it to that class.
         */
        static Object constant(MethodHandle mh, Object... args) {
            try {
                if (mh.type().parameterCount() < 2 ||
                        mh.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(mh.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }

        }

        /**
         * Converts a reflective lookup failure into a LinkageError. A LinkageError cause is
         * returned as is. Otherwise IllegalAccess, NoSuchMethod and NoSuchField exceptions map to
         * the matching Error and anything else to IncompatibleClassChangeError. The cause is the
         * original cause if present, else the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException roe) {
            if (roe.getCause() instanceof LinkageError) return (LinkageError) roe.getCause();
            LinkageError linkageError = new IncompatibleClassChangeError(roe.getMessage());
            if (roe instanceof IllegalAccessException)
                linkageError = new IllegalAccessError(roe.getMessage());
            if (roe instanceof NoSuchMethodException)
                linkageError = new NoSuchMethodError(roe.getMessage());
            if (roe instanceof NoSuchFieldException)
                linkageError = new NoSuchFieldError(roe.getMessage());
            linkageError.initCause(roe.getCause() == null ? roe : roe.getCause());
            return linkageError;

        }

        /**
         * Rethrows any Throwable unchecked. The cast to T is erased, so checked exceptions from
         * invokeExact escape undeclared, and the RuntimeException return type lets callers write
         * throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

    }

    static {
        // Order matters: initStrings sizes its array with ints[11] and indexes it with ints, and
        // initMemberRefs copies from strings.
        initInts();
        initStrings();
        initMemberRefs();
    }

    private static int[] ints;

    /**
     * ints[1], ints[3] and ints[2] come from the lengths of one-, two- and three-space strings, so
     * they are 1, 2 and 3; the rest are bitwise expressions evaluated once here.
     */
    private static void initInts() {
        ints = new int[12];
        ints[0] = (0x5d ^ 0x68) & ~(0x9c ^ 0xa9);
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0x9e ^ 0x9a;
        ints[5] = 0x8f ^ 0xaf ^ (0x1d ^ 0x38);
        ints[6] = 0xb ^ 2;
        ints[7] = 0xbb ^ 0xbc;
        ints[8] = 0x9c ^ 0x8b ^ (0xd3 ^ 0xc2);
        ints[9] = 0x54 ^ 0x5c;
        // Additive operators bind tighter than ^, so this is one sum XORed with another.
        ints[10] = 68 + 140 - 154 + 98 ^ 131 + 10 - 120 + 125;
        ints[11] = 0x96 ^ 0x9d;
    }

    private static String[] strings;

    /**
     * Fills each slot by running a fixed input through one of the three decoders; a decoder that
     * throws leaves null in its slot.
     */
    private static void initStrings() {
        strings = new String[ints[11]];
        strings[ints[0]] = decryptDesTrimmed("", "");
        strings[ints[1]] = decryptWithDigestKey("",
                "");
        strings[ints[3]] = decryptWithDigestKey("",
                "");
        strings[ints[2]] = decryptDesTrimmed("",
                "");
        strings[ints[4]] = xorDecode("",
                "");
        strings[ints[5]] = xorDecode("",
                "");
        strings[ints[8]] = decryptDesTrimmed("", "");
        strings[ints[7]] = xorDecode("",
                "");
        strings[ints[9]] = decryptDesTrimmed("",
                "");
        strings[ints[6]] = decryptWithDigestKey("",
                "");
        strings[ints[10]] = decryptWithDigestKey("",
                "");
    }

    private static Object mapGet(HashMap map, Object key) {
        // Slot 0. The first call links the site and caches it; a LinkageError from linking is
        // cached instead, so later calls rethrow it from cell.get().
        Linkage.Cell cell = Linkage.cells.get(0);
        if (cell == null)
            try {
                cell = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", mapGetType()), null);
            } catch (LinkageError linkage) {
                cell = Linkage.keep(0, null, linkage);
            }
        try {
            final CallSite callsite = (CallSite) cell.get();
            // invokeExact demands the exact symbolic type (HashMap, Object)Object, which is why
            // the argument and result types here must match mapGetType.
            return (Object) callsite.getTarget()
                    .invokeExact(map, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 1 caches the handle of a static bootstrap method in this class with type (Lookup,
     * String, MethodType)CallSite. Reflective failures pass through Linkage.failure before
     * caching, so cell.get() throws a LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage.Cell cell = Linkage.cells.get(1);
        if (cell == null)
            try {
                cell = Linkage.keep(1, MethodHandles.lookup()
                        .findStatic(QSGTeam.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException roe) {
                cell = Linkage.keep(1, null, Linkage.failure(roe));
            } catch (LinkageError linkage) {
                cell = Linkage.keep(1, null, linkage);
            }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] classArray = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classArray);
    }

    /**
     * Shared by mapGet and mapGetValue; each wrapper's type must equal its call site's target
     * type, as Linkage.site checks.
     */
    private static MethodType mapGetType() {
        return MethodType.methodType(
                Object.class, new Class<?>[]{HashMap.class, Object.class});
    }

    /**
     * Same pattern as mapGet but on slot 2; separate slots let the two wrappers link to different
     * members despite sharing a type.
     */
    private static Object mapGetValue(HashMap map, Object key) {
        Linkage.Cell cell = Linkage.cells.get(2);
        if (cell == null)
            try {
                cell = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", mapGetType()), null);
            } catch (LinkageError linkage) {
                cell = Linkage.keep(2, null, linkage);
            }
        try {
            return (Object) ((CallSite) cell.get()).getTarget()
                    .invokeExact(map, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 3, converting the game API Map into a HashMap with a single-argument call.
     */
    private static HashMap toHashMap(Map map) {
        Linkage.Cell cell = Linkage.cells.get(3);
        if (cell == null)
            try {
                cell = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", toHashMapType()), null);
            } catch (LinkageError linkage) {
                cell = Linkage.keep(3, null, linkage);
            }
        try {
            return (HashMap) ((CallSite) cell.get()).getTarget()
                    .invokeExact(map);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType toHashMapType() {
        Class<?>[] classArray = {Map.class};
        return MethodType.methodType(HashMap.class, classArray);
    }

    /**
     * Slot 4; the target takes the QSG game and returns its Map.
     */
    private static Map getMap(QSG game) {
        Linkage.Cell cell = Linkage.cells.get(4);
        if (cell == null)
            try {
                cell = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", getMapType()), null);
            } catch (LinkageError linkage) {
                cell = Linkage.keep(4, null, linkage);
            }
        try {
            return (Map) ((CallSite) cell.get()).getTarget()
                    .invokeExact(game);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getMapType() {
        Class<?>[] classArray = {QSG.class};
        return MethodType.methodType(Map.class, classArray);
    }

    /**
     * Slot 5; the site type takes no arguments, so invokeExact is called with none and the target
     * returns a QSG.
     */
    private static QSG getGame() {
        Linkage.Cell cell = Linkage.cells.get(5);
        if (cell == null)
            try {
                cell = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", getGameType()), null);
            } catch (LinkageError linkage) {
                cell = Linkage.keep(5, null, linkage);
            }
        try {
            return (QSG) ((CallSite) cell.get()).getTarget()
                    .invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getGameType() {
        Class<?>[] classArray = {};
        return MethodType.methodType(QSG.class, classArray);
    }

    /**
     * Slot 6; invokeExact with an int argument matches only a site of type (int)Integer.
     */
    private static Integer boxInt(int p) {
        Linkage.Cell cell = Linkage.cells.get(6);
        if (cell == null)
            try {
                cell = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", boxIntType()), null);
            } catch (LinkageError linkage) {
                cell = Linkage.keep(6, null, linkage);
            }
        try {
            return (Integer) ((CallSite) cell.get()).getTarget()
                    .invokeExact(p);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType boxIntType() {
        Class<?>[] classArray = {int.class};
        return MethodType.methodType(Integer.class, classArray);
    }

    /**
     * Slot 7; the (int) cast is required so the call's symbolic return type is int, matching
     * getMapIdType.
     */
    private static int getMapId(QSGTeam team) {
        Linkage.Cell cell = Linkage.cells.get(7);
        if (cell == null)
            try {
                cell = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", getMapIdType()), null);
            } catch (LinkageError linkage) {
                cell = Linkage.keep(7, null, linkage);
            }
        try {
            return (int) ((CallSite) cell.get()).getTarget()
                    .invokeExact(team);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getMapIdType() {
        Class<?>[] classArray = {QSGTeam.class};
        return MethodType.methodType(int.class, classArray);
    }

    /**
     * Slot 8; the (boolean) cast makes the symbolic type (Player, Location)boolean, as
     * teleportType declares.
     */
    private static boolean teleportPlayer(Player player, Location location) {
        Linkage.Cell cell = Linkage.cells.get(8);
        if (cell == null)
            try {
                cell = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", teleportType()), null);
            } catch (LinkageError linkage) {
                cell = Linkage.keep(8, null, linkage);
            }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact
                    (player, location);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType teleportType() {
        Class<?>[] classArray = {Player.class, Location.class};
        return MethodType.methodType(boolean.class, classArray);
    }

    /**
     * Slot 9; maps a game player to the Bukkit Player.
     */
    private static Player getBukkitPlayer(AbstractGamePlayer gamePlayer) {
        Linkage.Cell cell = Linkage.cells.get(9);
        if (cell == null)
            try {
                cell = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", getPlayerType()), null);
            } catch (LinkageError linkage) {
                cell = Linkage.keep(9, null, linkage);
            }
        try {
            return (Player) ((CallSite) cell.get()).getTarget()
                    .invokeExact(gamePlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getPlayerType() {
        Class<?>[] classArray = {AbstractGamePlayer.class};
        return MethodType.methodType(Player.class, classArray);
    }

    /**
     * Slot 10; yields the spawn location for the given team.
     */
    private static Location getSpawnLocation(QSGTeam team) {
        Linkage.Cell cell = Linkage.cells.get(10);
        if (cell == null)
            try {
                cell = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", getSpawnLocationType()), null);
            } catch (LinkageError linkage) {
                cell = Linkage.keep(10, null, linkage);
            }
        try {
            return (Location) ((CallSite) cell.get()).getTarget()
                    .invokeExact(team);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getSpawnLocationType() {
        Class<?>[] classArray = {QSGTeam.class};
        return MethodType.methodType(Location.class, classArray);
    }

    private static String[] memberRefs;

    /**
     * Fills memberRefs from strings in a fixed permutation of indices. A null string from a failed
     * decode becomes a null reference, and bootstrap's split on it ends in the catch.
     */
    private static void initMemberRefs() {
        memberRefs = new String[ints[6]];
        memberRefs[ints[5]] = strings[ints[3]];
        memberRefs[ints[7]] = strings[ints[2]];
        memberRefs[ints[1]] = strings[ints[4]];
        memberRefs[ints[2]] = strings[ints[5]];
        memberRefs[ints[4]] = strings[ints[8]];
        memberRefs[ints[8]] = strings[ints[7]];
        memberRefs[ints[9]] = strings[ints[9]];
        memberRefs[ints[0]] = strings[ints[6]];
        memberRefs[ints[3]] = strings[ints[10]];
        // classes gets length ints[0]; bootstrap's field branches index it using the number in
        // part 3 of a reference.
        QSGTeam.classes = new Class[ints[0]];
    }

    private static Class[] classes;

}
