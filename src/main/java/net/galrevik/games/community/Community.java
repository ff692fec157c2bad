/*
 * Community is a game that makes CommunityPlayer objects, registers a Bukkit event handler, and on
 * load builds a map through a GameAPI map adapter. Most calls to other classes go through private
 * static helpers. Each helper links a CallSite on first use by running the bootstrap method,
 * caches the result or linkage error in its own slot of Linkage.cells, then invokes the call
 * site's target with exact types. The static initializer fills ints, then strings, then
 * callSiteInfo and classRefs, and bootstrap reads all four tables. That order is required because
 * each step sizes or indexes its arrays with values from the earlier tables.
 */
package net.galrevik.games.community;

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

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.map.MapAdapter;
import net.galrevik.games.Game;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;

/**
 * Plugs into Game through register, load, unload and the player factory. The other members support
 * those entry points.
 */
public class Community extends Game<CommunityPlayer> {

    public static Community instance;

    /**
     * Field types for the getter and setter cases in bootstrap, indexed by a number parsed from
     * the last part of a call site entry.
     */
    private static Class[] classRefs;
    /**
     * One encoded entry per call site name. Bootstrap splits an entry on the separator
     * strings[ints[1]] into owner class, member name, kind marker and descriptor or classRefs
     * index.
     */
    private static String[] callSiteInfo;
    /**
     * Index constants used by every other table. Nothing else may be built until initInts has run.
     */
    private static int[] ints;
    /**
     * Decoded texts: call site entries, the separator and the map name read by load.
     */
    private static String[] strings;

    static {
        // initStrings reads ints, and initCallSiteInfo reads both ints and strings, so these three
        // calls must stay in this order.
        initInts();
        initStrings();
        initCallSiteInfo();
    }

    /**
     * Hashes the key, uses the digest as the key bytes, and decrypts the Base64-decoded input in
     * cipher mode ints[3], returning UTF-8 text. Any exception is printed and yields null, and
     * that null is then stored in strings.
     */
    private static String decryptString(String obj, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Calls the constructor directly, whereas getNewGamePlayer creates the player through linked
     * call site slot 6.
     */
    public CommunityPlayer getNewGamePlayer_2(UUID uniqueId) {
        return new CommunityPlayer(uniqueId);
    }private static String decodeXor(String obj, String key) {
        obj=new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        StringBuilder sb= new StringBuilder();
        char[] keyChars=key.toCharArray();
        // The key position j advances in step with index, so the key repeats every keyChars.length
        // characters.
        int j=ints[0];
        char[] chars=obj.toCharArray();
        int length=chars.length;

        // XOR each character with the repeating key
        for(int index= ints[0]; index< length; ++index) {
            char cObj=chars[index];
            // With key "ab", character 0 is XORed with 'a', character 1 with 'b', and character 2
            // with 'a' again.
            sb.append((char)(cObj ^keyChars[j %keyChars.length]));
            ++j;
        }

        return String.valueOf(sb);
    }

    /**
     * Reads through the call site in slot 0 and does not read the instance field.
     */
    public static Community getInstance() {
        return fetchInstance();
    }

    @Override
    public void register() {
        // Chain of linked calls: cloud core, then Bukkit core, then listener provider, then
        // registration of a new BukkitEventHandler. Each step feeds the next, so their order is
        // fixed.
        BukkitCore bukkitCore = getBukkitCore(getCloudCore());
        ListenerProvider listenerProvider = createListenerProvider(bukkitCore);
        registerListeners(listenerProvider, new BukkitEventHandler());
    }
/**
 * Works like decryptString for DES, except that Arrays.copyOf trims or zero-pads the digest to
 * ints[10] bytes before it becomes the key spec.
 */
private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public CommunityPlayer getNewGamePlayer(UUID uniqueId) {
        // Linked through slot 6 with type (Community, UUID)CommunityPlayer, passing this game as
        // the first argument.
        return createPlayer(this, uniqueId);
    }

    @Override
    public void load(GameAPI gameAPI) {
        // Runs preLoad first and postLoad last, with map creation and setMap between them, so
        // setMap runs after preLoad and before postLoad.
        preLoad(this);

        MapAdapter mapAdapter = getMapAdapter(gameAPI);

        // The map name is strings[ints[0]], which initStrings fills with decodeXor.
        Map map = createMap(mapAdapter, strings[ints[0]]);

        setMap(this,map);

        postLoad(this);
    }

    @Override
    public void unload() {
        // Passes null as the Community argument to the slot 12 target, not this instance.
        onUnload(null);
    }
    /**
     * Fills callSiteInfo in a fixed permutation. Each position must hold the entry that bootstrap
     * looks up by parsing a call site name, so moving one assignment relinks that call to a
     * different member.
     */
    private static void initCallSiteInfo(){
        callSiteInfo=new String[ints[6]];
        callSiteInfo[ints[2]] = strings[ints[3]];
        callSiteInfo[ints[7]] = strings[ints[2]];
        callSiteInfo[ints[0]]= strings[ints[4]];
        callSiteInfo[ints[8]] = strings[ints[5]];
        callSiteInfo[ints[9]] = strings[ints[9]];
        callSiteInfo[ints[10]] = strings[ints[11]];
        callSiteInfo[ints[3]] = strings[ints[10]];
        callSiteInfo[ints[1]] = strings[ints[8]];
        callSiteInfo[ints[5]] = strings[ints[7]];
        callSiteInfo[ints[11]] = strings[ints[6]];
        callSiteInfo[ints[4]] = strings[ints[12]];
        // Single field type, used when the index part of a field-access entry names position
        // ints[0].
        classRefs=new Class[ints[1]];
        classRefs[ints[0]] = Community.class;
    }
    // Resolves a call site from its encoded owner, name, kind and descriptor
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try{
            // The call site name is parsed as a decimal index. A non-numeric name throws
            // NumberFormatException, which the catch below turns into a null result, and
            // Linkage.site then rejects that null.
            String[] si=callSiteInfo[Integer.parseInt(s)].split(strings[ints[1]]);
            Class<?> classRef=Class.forName(si[ints[0]]);
            String method=si[ints[1]];
            MethodHandle methodHandle=null;
            // Only the length of the third part selects the kind, not its characters. Lengths up
            // to ints[3] mean a method, and longer lengths mean field access.
            int type=si[ints[2]].length();
            if(type<=ints[3]){
                // Parses the descriptor with this class's loader, so descriptor types must be
                // visible to it.
                MethodType methodType1=MethodType.fromMethodDescriptorString(si[ints[3]],Community.class.getClassLoader());
                // Length exactly ints[3] finds a virtual method, and a shorter length finds a
                // static one.
                if(type==ints[3]) {
                    methodHandle = lookup.findVirtual(classRef, method, methodType1);
                } else{
                    methodHandle = lookup.findStatic(classRef, method, methodType1);
                }
            } else {
                // For fields the fourth part is an index into classRefs, not a descriptor.
                Class classRef1=classRefs[Integer.parseInt((si[ints[3]]))];
                // Lengths ints[2], ints[4] and ints[5] choose instance getter, static getter and
                // instance setter. Any other longer length becomes a static setter.
                if(type==ints[2]){methodHandle=lookup.findGetter(classRef,method,classRef1);}
                else if(type==ints[4]){methodHandle=lookup.findStaticGetter(classRef,method,classRef1);}
                else if(type==ints[5]){methodHandle=lookup.findSetter(classRef,method,classRef1);}
                else {
                    methodHandle = lookup.findStaticSetter(classRef, method, classRef1);
                }
            }
            // A ConstantCallSite fixes the target, so relinking needs a fresh cell and not a
            // setTarget call.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex){
          // Every failure returns null instead of throwing.
          ex.printStackTrace();
          return null;
        }
    }

    
    /**
     * Fills fourteen index constants from fixed expressions. initStrings and initCallSiteInfo
     * depend on the exact values, so changing any one reroutes lookups.
     */
    private static void initInts(){
        ints=new int[14];
        ints[0] = (82 + 195 - 271 + 216 ^ 96 + 19 - 113 + 131) & (0x5d ^ 0x75 ^ (0x3f ^ 0x4c) ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0x4e ^ 0x7a ^ (0x74 ^ 0x44);
        ints[5] = 0x1f ^ 0x73 ^ (0xab ^ 0xc2);
        ints[6] = 0x2d ^ 0x21 ^ (0xb3 ^ 0xb4);
        ints[7] = 0x38 ^ 0x4a ^ (0x48 ^ 0x30);
        ints[8] = 20 + 82 - 80 + 139 ^ 165 + 63 - 90 + 30;
        ints[9] = 0x16 ^ 0x10;
        ints[10] = 156 + 101 - 198 + 108 ^ 128 + 83 - 87 + 51;
        ints[11] = 102 + 25 - -21 + 18 ^ 10 + 1 - 2 + 152;
        ints[12] = 0x87 ^ 0x8b;
        ints[13] = 152 + 120 - 155 + 56 ^ 31 + 37 - 39 + 131;
    }
    private static void initStrings(){
        // Sized by ints[13]. Each slot is filled by one of the three decoders, and a decoder
        // failure leaves null in that slot.
        strings = new String[ints[13]];
        strings[ints[0]]= decodeXor("", "");
        strings[ints[1]]= decryptString("", "");
        strings[ints[3]]= decryptDes("", "");
        strings[ints[2]]= decodeXor("", "");
        strings[ints[4]]= decryptString("", "");
        strings[ints[5]]= decryptString("", "");
        strings[ints[9]]= decryptString("", "");
        strings[ints[11]]= decryptString("", "");
        strings[ints[10]]= decryptDes("", "");
        strings[ints[8]]= decryptDes("", "");
        strings[ints[7]]= decodeXor("", "");
        strings[ints[6]]= decodeXor("", "");
        strings[ints[12]]= decryptString("", "");
    }
    private static Community fetchInstance() {
        // Slot 0 caches this call site. A null cell means it has not been linked yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Links with expected type ()Community. A LinkageError is cached too, so every
                // later call rethrows the same error instead of retrying.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", instanceType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs this cast and the empty argument list to match the target type
            // exactly. Linkage.site already checked that type against instanceType.
            return (Community) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw without wrapping, including checked exceptions.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to bootstrap, shared by every other call site helper.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Community.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted so the cell only ever holds a
                // LinkageError.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's signature, (Lookup, String, MethodType) returning CallSite.
        // findStatic fails if they differ.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType instanceType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Community.class, parameters);
    }

    private static void registerListeners(ListenerProvider provider, BukkitHandler handler) {
        // Slot 2: (ListenerProvider, BukkitHandler)void. This follows the same link, cache,
        // invokeExact and rethrow pattern as fetchInstance.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerListenersType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(provider, handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType registerListenersType() {
        Class<?>[] parameters = {ListenerProvider.class, BukkitHandler.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static ListenerProvider createListenerProvider(BukkitCore core) {
        // Slot 3: turns a BukkitCore into the ListenerProvider used by register.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createListenerProviderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType createListenerProviderType() {
        Class<?>[] parameters = {BukkitCore.class};
        return MethodType.methodType(ListenerProvider.class, parameters);
    }

    private static BukkitCore getBukkitCore(CloudBasedCore core) {
        // Slot 4: derives the BukkitCore from the cloud core.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getBukkitCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getBukkitCoreType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(BukkitCore.class, parameters);
    }

    private static CloudBasedCore getCloudCore() {
        // Slot 5: takes no arguments and supplies the first value in register's chain.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getCloudCoreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    private static CommunityPlayer createPlayer(Community community, UUID uuid) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (CommunityPlayer) ((CallSite) linked.get()).getTarget().invokeExact(community, uuid);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType createPlayerType() {
        Class<?>[] parameters = {Community.class, UUID.class};
        return MethodType.methodType(CommunityPlayer.class, parameters);
    }

    private static void preLoad(Community community) {
        // Slot 7. preLoad, postLoad and onUnload share voidCommunityType but use separate slots 7,
        // 11 and 12, so each links its own target.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidCommunityType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(community);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType voidCommunityType() {
        Class<?>[] parameters = {Community.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void setMap(Community community, Map map) {
        // Slot 8: (Community, Map)void, storing the map built in load.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(community, map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setMapType() {
        Class<?>[] parameters = {Community.class, Map.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static Map createMap(MapAdapter adapter, String name) {
        // Slot 9: builds a Map from the adapter and a name.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(adapter, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType createMapType() {
        Class<?>[] parameters = {MapAdapter.class, String.class};
        return MethodType.methodType(Map.class, parameters);
    }

    private static MapAdapter getMapAdapter(GameAPI gameAPI) {
        // Slot 10: gets the MapAdapter from the GameAPI passed to load.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getMapAdapterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (MapAdapter) ((CallSite) linked.get()).getTarget().invokeExact(gameAPI);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getMapAdapterType() {
        Class<?>[] parameters = {GameAPI.class};
        return MethodType.methodType(MapAdapter.class, parameters);
    }

    private static void postLoad(Community community) {
        // Slot 11: runs last in load.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidCommunityType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(community);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void onUnload(Community community) {
        // Slot 12: reached from unload with a null community.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidCommunityType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(community);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
/**
 * Immutable record of one link result: either a value or a LinkageError, never replaced once
 * stored.
 */
private static final class Linkage {
        /**
         * Thirteen cells, slots 0 to 12, one per helper above.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(13);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first stored record. The read-back makes a losing
            // thread adopt the winner's value or error, so threads that race on first use still
            // share one result.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A cached error is thrown on every access, so a failed link fails each call the
                // same way.
                throw error;
            }
            return value;
        }

        /**
         * The arguments are lookup, name and expected type, and arguments[2] is that type. The
         * result must be a CallSite whose target type equals it. A null result fails the
         * instanceof check and becomes ClassCastException.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subclass. If its cause is
         * already a LinkageError, that cause is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Default for any other reflective exception. The checks below override it by
            // exception type.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // For example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose
            // cause is that exception.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without wrapping it
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so checked exceptions escape unchanged. The
            // RuntimeException return type lets callers write throw pass(...) so the compiler
            // treats the statement as ending the method.
            throw (T) thrown;
        }
    }
}
