/*
 * Adds two SkyWars operations to the shared Team type: teleporting a member to the team spawn, and
 * reading the team's spawn Location from the current map's spawn table. Every outside call goes
 * through a private static helper. On first use, the helper runs the class's bootstrap method to
 * bind a CallSite, stores it in its own Linkage slot, and then invokes the target with
 * invokeExact. The bootstrap reads encoded entries that the static initializer builds, so
 * constants, strings and names must all be set before any helper runs. A linking failure is stored
 * in its slot and thrown again on every later call.
 */
package net.galrevik.games.skywars;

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

/**
 * Adds no instance state; all members beyond the constructors and the two public methods are
 * static linking machinery.
 */
public class SkyWarsTeam extends Team {

    public SkyWarsTeam(TeamAdapter<? extends Team> adapter, String name, ChatColor color, int maxSize, List<AbstractGamePlayer> players, TeamNameType nameType) {
        super(adapter, name, color, maxSize, players, nameType);
    }

    /**
     * Same as the other constructor, except that it also forwards an explicit id to Team.
     */
    public SkyWarsTeam(TeamAdapter<? extends Team> adapter, String name, ChatColor color, int maxSize, List<AbstractGamePlayer> players, int id, TeamNameType nameType) {
        super(adapter, name, color, maxSize, players, id, nameType);
    }

    /**
     * Converts the member to a Bukkit Player and fetches this team's spawn, both through linked
     * call sites, then teleports; the boolean returned by teleportPlayer is ignored.
     */
    public void teleportSpawn(AbstractGamePlayer gamePlayer) {
        teleportPlayer(toPlayer(gamePlayer), getTeamSpawn(this));
    }

    /**
     * Evaluates inside-out: getSkyWars gives the game, getMap its Map, and mapToHashMap that map's
     * HashMap. hashMapGetValue then reads the entry under this team's map id, boxed by boxInt, and
     * hashMapGet reads that entry under linkStrings slot constants[0]. The final cast throws
     * ClassCastException if the stored value is not a Location.
     */
    public Location getSpawn() {
        // spawn lookup: map spawn table -> entry for this team's map id -> location under the decoded key
        return (Location) hashMapGet((HashMap) hashMapGetValue(mapToHashMap(getMap(getSkyWars())), boxInt(getMapId(this))), linkStrings[constants[0]]);
    }


    static {
        // The order matters: initStrings indexes with constants, and initNames copies from
        // linkStrings, so swapping these calls would hit null arrays.
        initConstants();
        initStrings();
        initNames();
    }

    /**
     * Each entry is split by bootstrap into owner class, member name, a kind marker and a
     * descriptor or type index; the call-site name string selects the entry.
     */
    private static String[] callSiteNames;
    /**
     * Holds the decoded strings: slot constants[1] is the separator bootstrap splits on, slot
     * constants[0] is the key getSpawn reads, and initNames copies the others into callSiteNames.
     */
    private static String[] linkStrings;
    /**
     * Small integers used as array sizes and indexes everywhere, so no index in this class is
     * written literally.
     */
    private static int[] constants;
    /**
     * Holds the field types that getter and setter entries select by the number in their fourth
     * part.
     */
    private static Class[] linkClasses;

    /**
     * Built from string lengths and XOR expressions; constants[11] sizes linkStrings and
     * constants[6] sizes callSiteNames.
     */
    private static void initConstants() {
        (constants = new int[12])[0] = ((0x41 ^ 9) & ~(0x77 ^ 0x3f));
        SkyWarsTeam.constants[1] = " ".length();
        SkyWarsTeam.constants[2] = "   ".length();
        // constants[3] is 2, the value of Cipher.DECRYPT_MODE, which both cipher decoders pass to
        // init; bootstrap also uses it as its threshold for method entries.
        SkyWarsTeam.constants[3] = "  ".length();
        SkyWarsTeam.constants[4] = (0x5d ^ 0x59);
        SkyWarsTeam.constants[5] = (0x97 ^ 0x92);
        SkyWarsTeam.constants[6] = (0xa7 ^ 0xb6 ^ (0x10 ^ 8));
        SkyWarsTeam.constants[7] = (0x8c ^ 0x8a);
        SkyWarsTeam.constants[8] = (0x45 ^ 0x42);
        SkyWarsTeam.constants[9] = (0x5c ^ 4 ^ (0x79 ^ 0x29));
        SkyWarsTeam.constants[10] = (0x3c ^ 0xa ^ (0x2f ^ 0x13));
        SkyWarsTeam.constants[11] = (0x35 ^ 0x3e);
    }
    /**
     * Each slot is filled by one of three decoders. The two cipher decoders leave null on failure,
     * but decryptXor has no catch, so its exceptions escape the static initializer and make class
     * initialization fail.
     */
    private static void initStrings() {
        (SkyWarsTeam.linkStrings = new String[SkyWarsTeam.constants[11]])[SkyWarsTeam.constants[0]] = decryptDes("", "");
        SkyWarsTeam.linkStrings[SkyWarsTeam.constants[1]] = decryptDes("", "");
        SkyWarsTeam.linkStrings[SkyWarsTeam.constants[3]] = decryptXor("", "");
        SkyWarsTeam.linkStrings[SkyWarsTeam.constants[2]] = decryptWithDefaultCipher("", "");
        SkyWarsTeam.linkStrings[SkyWarsTeam.constants[4]] = decryptDes("", "");
        SkyWarsTeam.linkStrings[SkyWarsTeam.constants[5]] = decryptXor("", "");
        SkyWarsTeam.linkStrings[SkyWarsTeam.constants[7]] = decryptWithDefaultCipher("", "");
        SkyWarsTeam.linkStrings[SkyWarsTeam.constants[8]] = decryptDes("", "");
        SkyWarsTeam.linkStrings[SkyWarsTeam.constants[9]] = decryptDes("", "");
        SkyWarsTeam.linkStrings[SkyWarsTeam.constants[6]] = decryptWithDefaultCipher("", "");
        SkyWarsTeam.linkStrings[SkyWarsTeam.constants[10]] = decryptXor("", "");
    }
    /**
     * Copies decoded strings into callSiteNames at different slots, so the number in a call-site
     * name does not match the linkStrings slot it came from.
     */
    private static void initNames() {
        (SkyWarsTeam.callSiteNames = new String[SkyWarsTeam.constants[6]])[SkyWarsTeam.constants[7]] = SkyWarsTeam.linkStrings[SkyWarsTeam.constants[3]];
        SkyWarsTeam.callSiteNames[SkyWarsTeam.constants[8]] = SkyWarsTeam.linkStrings[SkyWarsTeam.constants[2]];
        SkyWarsTeam.callSiteNames[SkyWarsTeam.constants[2]] = SkyWarsTeam.linkStrings[SkyWarsTeam.constants[4]];
        SkyWarsTeam.callSiteNames[SkyWarsTeam.constants[0]] = SkyWarsTeam.linkStrings[SkyWarsTeam.constants[5]];
        SkyWarsTeam.callSiteNames[SkyWarsTeam.constants[1]] = SkyWarsTeam.linkStrings[SkyWarsTeam.constants[7]];
        SkyWarsTeam.callSiteNames[SkyWarsTeam.constants[5]] = SkyWarsTeam.linkStrings[SkyWarsTeam.constants[8]];
        SkyWarsTeam.callSiteNames[SkyWarsTeam.constants[4]] = SkyWarsTeam.linkStrings[SkyWarsTeam.constants[9]];
        SkyWarsTeam.callSiteNames[SkyWarsTeam.constants[3]] = SkyWarsTeam.linkStrings[SkyWarsTeam.constants[6]];
        SkyWarsTeam.callSiteNames[SkyWarsTeam.constants[9]] = SkyWarsTeam.linkStrings[SkyWarsTeam.constants[10]];
        SkyWarsTeam.linkClasses = new Class[SkyWarsTeam.constants[0]];
    }
    // decrypts a Base64 string with a key derived from the digest of the given password
    private static String decryptWithDefaultCipher(final String s, final String s2) {
        try {
            // The whole digest becomes the key, so its length must suit the algorithm the
            // transformation names, or init throws and the method returns null.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(SkyWarsTeam.constants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Returns null on any failure instead of throwing, so a bad input leaves a null slot
            // for later readers.
            return null;
        }
    }
    // DES variant: the digest is cut to the 8-byte DES key length
    private static String decryptDes(final String s, final String s2) {
        try {
            // Arrays.copyOf pads with zero bytes when the digest is shorter than constants[9], so
            // the key always has that length.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), SkyWarsTeam.constants[9]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(SkyWarsTeam.constants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    // Base64-decodes and XORs each char with the repeating key
    private static String decryptXor(final String s, final String s2) {
        // The Base64 bytes are read as UTF-8 first, so the XOR works on chars, not raw bytes.
        String s3 = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        // The key position starts at constants[0] and wraps: with a 3-char key, the i-th char uses
        // key[(constants[0] + i) % 3].
        int n = SkyWarsTeam.constants[0];
        for (char c : s3.toCharArray()) {
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }
    // resolves a call site from an encoded "class, name, kind, descriptor" entry
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try
        {
            // The name argument must be a decimal index into callSiteNames; String.split treats
            // the separator as a regular expression.
            final String[] split = SkyWarsTeam.callSiteNames[Integer.parseInt(s)].split(SkyWarsTeam.linkStrings[SkyWarsTeam.constants[1]]);
            final Class<?> forName = Class.forName(split[SkyWarsTeam.constants[0]]);
            final String s2 = split[SkyWarsTeam.constants[1]];
            MethodHandle methodHandle = null;
            // The kind of member is chosen by the length of the third field, not its content.
            // Length 2 links findVirtual, length 0 or 1 links findStatic, length 3 links a getter,
            // constants[4] a static getter, constants[5] a setter, and any other length a static
            // setter.
            final int length = split[SkyWarsTeam.constants[2]].length();
            if (length <= SkyWarsTeam.constants[3])
            {
                // Resolving the descriptor with this class's loader lets it name game and server
                // classes.
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[SkyWarsTeam.constants[3]], SkyWarsTeam.class.getClassLoader());
                if (length == SkyWarsTeam.constants[3]) {
                    methodHandle = lookup.findVirtual(forName, s2, methodDesc);
                }
                else {
                    methodHandle = lookup.findStatic(forName, s2, methodDesc);
                }
            }
            else
            {
                // For field entries the fourth field is an index into linkClasses rather than a
                // descriptor.
                final Class typeLookup = SkyWarsTeam.linkClasses[Integer.parseInt(split[SkyWarsTeam.constants[3]])];
                if (length == SkyWarsTeam.constants[2]) {
                    methodHandle = lookup.findGetter(forName, s2, (Class<?>)typeLookup);
                }
                else if (length == SkyWarsTeam.constants[4]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, (Class<?>)typeLookup);
                }
                else if (length == SkyWarsTeam.constants[5]) {
                    methodHandle = lookup.findSetter(forName, s2, (Class<?>)typeLookup);
                }
                else {
                    methodHandle = lookup.findStaticSetter(forName, s2, (Class<?>)typeLookup);
                }
            }
            // A ConstantCallSite fixes the target, so each slot is bound only once.
            return new ConstantCallSite(methodHandle);
        } catch(Exception ex){
            ex.printStackTrace();
            // Returning null makes Linkage.site throw, which turns the failure into a stored
            // BootstrapMethodError.
            return null;
        }
    }

    /**
     * Uses slot 0. Concurrent first callers may each run the bootstrap, but keep stores only the
     * first result and all callers read that one.
     */
    private static boolean teleportPlayer(final Player obj, final Location obj2) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", teleportType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact type (Player, Location)boolean; site has already checked
            // that the target has teleportType.
            return (boolean)((CallSite) linkage.get()).getTarget().invokeExact(obj, obj2);
        }
        catch (Throwable t) {
            // pass rethrows the original throwable unchanged, checked ones included; the throw
            // here only satisfies the compiler.
            throw Linkage.<RuntimeException>pass(t);
        }
    }
    /**
     * Slot 1 holds the MethodHandle of the bootstrap method itself rather than a CallSite. Each
     * other helper calls this first, so a failure here is stored once and surfaces in all of them.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(SkyWarsTeam.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // ReflectiveOperationException is not a LinkageError, so failure converts it
                // before it can be stored.
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }
    /**
     * Must match bootstrap's (Lookup, String, MethodType)CallSite signature, or findStatic cannot
     * find it.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] ptypes = { null, null, null };
        ptypes[0] = MethodHandles.Lookup.class;
        ptypes[1] = String.class;
        ptypes[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, ptypes);
    }
    private static MethodType teleportType() {
        final Class<?>[] ptypes = { null, null };
        ptypes[0] = Player.class;
        ptypes[1] = Location.class;
        return MethodType.methodType(Boolean.TYPE, ptypes);
    }
    /**
     * Uses slot 2; the target must take AbstractGamePlayer and return Player exactly.
     */
    private static Player toPlayer(final AbstractGamePlayer obj) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (Player)((CallSite) linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }
    private static MethodType toPlayerType() {
        final Class<?>[] ptypes = { null };
        ptypes[0] = AbstractGamePlayer.class;
        return MethodType.methodType(Player.class, ptypes);
    }
    /**
     * Uses slot 3 to fetch the spawn linked for a SkyWarsTeam.
     */
    private static Location getTeamSpawn(final SkyWarsTeam obj) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getTeamSpawnType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (Location)((CallSite) linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }
    private static MethodType getTeamSpawnType() {
        final Class<?>[] ptypes = { null };
        ptypes[0] = SkyWarsTeam.class;
        return MethodType.methodType(Location.class, ptypes);
    }
    /**
     * Uses slot 4, with the same (HashMap, Object)Object type as hashMapGetValue but its own slot,
     * so each can bind a different target.
     */
    private static Object hashMapGet(final HashMap hashMap, final Object o) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hashMapGetType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (Object)((CallSite) linkage.get()).getTarget().invokeExact(hashMap, o);
        }
        catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }
    private static MethodType hashMapGetType() {
        final Class<?>[] ptypes = { null, null };
        ptypes[0] = HashMap.class;
        ptypes[1] = Object.class;
        return MethodType.methodType(Object.class, ptypes);
    }
    /**
     * Uses slot 5; it has the same type as hashMapGet but is linked from a different entry.
     */
    private static Object hashMapGetValue(final HashMap hashMap, final Object o) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hashMapGetType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (Object)((CallSite) linkage.get()).getTarget().invokeExact(hashMap, o);
        }
        catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }
    /**
     * Uses slot 6 to get the HashMap of a Map.
     */
    private static HashMap mapToHashMap(final Map obj) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapToHashMapType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (HashMap)((CallSite) linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }
    private static MethodType mapToHashMapType() {
        final Class<?>[] ptypes = { null };
        ptypes[0] = Map.class;
        return MethodType.methodType(HashMap.class, ptypes);
    }
    /**
     * Uses slot 7 to get the Map of a SkyWars game.
     */
    private static Map getMap(final SkyWars obj) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getMapType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (Map)((CallSite) linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }
    private static MethodType getMapType() {
        final Class<?>[] ptypes = { null };
        ptypes[0] = SkyWars.class;
        return MethodType.methodType(Map.class, ptypes);
    }
    /**
     * Uses slot 8; its target takes no arguments.
     */
    private static SkyWars getSkyWars() {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getSkyWarsType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (SkyWars)((CallSite) linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }
    private static MethodType getSkyWarsType() {
        final Class<?>[] ptypes = {};
        return MethodType.methodType(SkyWars.class, ptypes);
    }
    /**
     * Uses slot 9; invokeExact with a primitive int requires a target that takes int, as
     * boxIntType declares.
     */
    private static Integer boxInt(final int n) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (Integer)((CallSite) linkage.get()).getTarget().invokeExact(n);
        }
        catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }
    private static MethodType boxIntType() {
        final Class<?>[] ptypes = { null };
        ptypes[0] = Integer.TYPE;
        return MethodType.methodType(Integer.class, ptypes);
    }
    /**
     * Uses slot 10; the cast to primitive int must match getMapIdType's int return for
     * invokeExact.
     */
    private static int getMapId(final SkyWarsTeam obj) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getMapIdType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (int)((CallSite) linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }
    private static MethodType getMapIdType() {
        final Class<?>[] ptypes = { null };
        ptypes[0] = SkyWarsTeam.class;
        return MethodType.methodType(Integer.TYPE, ptypes);
    }
    
    // caches each linked call site (or its linkage error) once per slot
    private static final class Linkage
    {
        /**
         * Eleven slots, one per helper, with indices 0 to 10 all in use; a slot is filled once and
         * never cleared.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Only one of value and error is set: get returns value, or throws error when it is
         * present.
         */
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty slot and the slot is then reread, so a caller
         * that loses a race gets the winner's Linkage, error included.
         */
        static Linkage keep(final int n, final Object t, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(t, linkageError));
            return Linkage.cells.get(n);
        }

        /**
         * Throws the stored error on every call, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * array[2] is the requested MethodType. The result must be a CallSite whose target type
         * equals it; Errors pass through and anything else is wrapped in BootstrapMethodError,
         * which the helpers' LinkageError catch stores.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Keeps an existing LinkageError cause. Otherwise it maps the exception to the matching
         * Error; for example, a NoSuchMethodException without a cause becomes a NoSuchMethodError
         * caused by that exception.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError incompatibleClassChangeError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(ex.getMessage());
            }
            incompatibleClassChangeError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return incompatibleClassChangeError;
        }

        // rethrows any throwable without declaring it
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }

        static {
            // The size must cover the highest slot index a helper uses, which is 10.
            cells = new AtomicReferenceArray<Linkage>(11);
        }
    }
}
