/*
 * Provides warp lookup, existence checks and teleporting with an optional title for players,
 * backed by one LocationCollection built in the constructor. Every call to an outside API goes
 * through a private static helper that links a call site once through bootstrap, caches it in a
 * Linkage slot, then invokes its target with invokeExact. The static initializer fills strings
 * first and then descriptors; bootstrap reads descriptors at link time, so both arrays must be
 * ready before any helper runs. The public methods build lookup keys with StringBuilder helpers,
 * feed them to the collection helpers and pass the results on to player and title helpers.
 */
package net.galrevik.games.mentopia.warps;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.locations.utils.LocationCollection;
import net.galrevik.gameapi.title.AnimatedSubTitle;
import net.galrevik.gameapi.title.SubTitleBuilder;
import net.galrevik.games.mentopia.LandPlayer;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.LocationAdapter;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class WarpManager {

//######################################################################################################################

    public final LocationCollection locationCollection;

    /**
     * Java evaluates the arguments left to right, so the helpers run in this order: getCloudCore,
     * getAdapterHandler, getLocationAdapter, createFinder, and last createLocationCollection,
     * which receives the adapter and the finder.
     */
    public WarpManager() {
        // createFinder takes strings[0] and strings[1]. The static initializer has filled them
        // before any instance can exist, so this constructor can rely on both slots being set.
        this.locationCollection = createLocationCollection(getLocationAdapter(getAdapterHandler(getCloudCore())), createFinder(strings[0], strings[1]));
    }

//######################################################################################################################

    public Location getLocation(String name) {
        // The key is strings[6] followed by the output of formatName(name). buildString turns the
        // builder into a String, and findLocation looks that key up in the collection that
        // getLocationCollection returns for this instance. The calls run in this order:
        // getLocationCollection, appendPrefix, formatName, appendName, buildString, findLocation.
        return findLocation(getLocationCollection(this), buildString(appendName(appendPrefix((new StringBuilder()), strings[6]), formatName(name))));
    }

//######################################################################################################################

    public boolean existsWarp(String name) {
        // The key is strings[7] followed by formatWarpName(name), built through its own builder
        // helpers in slots 15, 16, 17 and 14. containsLocation then checks that key against the
        // collection that getWarpLocations returns.
        return !containsLocation(getWarpLocations(this), buildWarpString(appendWarpName(appendWarpPrefix((new StringBuilder()), strings[7]), formatWarpName(name))));
    }

//######################################################################################################################

    public void teleportWarp(LandPlayer landPlayer, String name, boolean animation) {
        // When hasWarp reports true for this name, the player only gets a text message, and both
        // the teleport and the title are skipped.
        if (hasWarp(this, name)) {
            // The message is the player's name from getPlayerName followed by strings[2], joined
            // through appendPlayerName, appendText and buildPlayerString.
            sendMessage(landPlayer, buildPlayerString(appendText(appendPlayerName(new StringBuilder(), getPlayerName(landPlayer)), strings[2])));
            return;
        }

        // getPlayer supplies the Player and getWarpLocation supplies the target Location. The
        // boolean that teleportPlayer returns is not used here.
        teleportPlayer(getPlayer(landPlayer), getWarpLocation(this, name));

        // The title runs only when animation is true and after the teleport has already happened,
        // so a caller that passes false still gets moved.
        if (!animation)
            return;

        // The builder is bound to the BukkitAPIPlayer form of the player, which getBukkitPlayer
        // gets from the LandPlayer.
        SubTitleBuilder builder = new SubTitleBuilder(getBukkitPlayer(landPlayer));
        // The four add calls fill one builder in a fixed order: strings[3], then the warp name,
        // then strings[4], then strings[5]. Only after that does buildTitle turn the builder into
        // an AnimatedSubTitle.
        addTitle(builder, strings[3]);
        addWarpName(builder, name);
        addSubtitle(builder, strings[4]);
        addSuffix(builder, strings[5]);
        // buildTitle runs before showTitle because it is the argument of showTitle.
        showTitle(buildTitle(builder));
    }

//######################################################################################################################

    private static String[] strings;

    /**
     * Fills all 33 slots of strings. Slots 0 to 7 serve the instance methods, slot 8 is the
     * separator that bootstrap splits descriptors on, and slots 9 to 32 are copied into
     * descriptors by initDescriptors. Each slot goes through one of the three decode methods, and
     * a slot stays null if its decode fails.
     */
    private static void initStrings() {
        // The size has to be 33, because initDescriptors reads up to strings[32].
        strings = new String[33];
        strings[0] = decodeXor("", "");
        strings[1] = decodeDes("", "");
        strings[2] = decodeXor("", "");
        strings[3] = decodeDesDigest("", "");
        strings[4] = decodeXor("", "");
        strings[5] = decodeXor("", "");
        strings[6] = decodeXor("", "");
        strings[7] = decodeDesDigest("", "");
        strings[8] = decodeDes("", "");
        strings[9] = decodeXor("", "");
        strings[10] = decodeXor("", "");
        strings[11] = decodeXor("", "");
        strings[12] = decodeXor("", "");
        strings[13] = decodeXor("", "");
        strings[14] = decodeXor("", "");
        strings[15] = decodeDes("", "");
        strings[16] = decodeXor("", "");
        strings[17] = decodeXor("", "");
        strings[18] = decodeDesDigest("", "");
        strings[19] = decodeDes("", "");
        strings[20] = decodeDes("", "");
        strings[21] = decodeXor("", "");
        strings[22] = decodeDes("", "");
        strings[23] = decodeDesDigest("", "");
        strings[24] = decodeDesDigest("", "");
        strings[25] = decodeXor("", "");
        strings[26] = decodeXor("", "");
        strings[27] = decodeDesDigest("", "");
        strings[28] = decodeXor("", "");
        strings[29] = decodeDes("", "");
        strings[30] = decodeDes("", "");
        strings[31] = decodeDes("", "");
        strings[32] = decodeDes("", "");
    }

    /**
     * Base64-decodes data, reads the bytes as UTF-8, then XORs each character with the cipher
     * character at position j % cs.length, cycling through the cipher. For example, with a cipher
     * of three characters, the character at index 4 is XORed with cs[1].
     */
    private static String decodeXor(String data, String cipher) {
        // The Base64 bytes are read as UTF-8 text before the XOR, so the XOR works on UTF-16 chars
        // and not on raw bytes.
        String ret2 = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] cs = cipher.toCharArray();
        int j = 0;
        for (char c2 : ret2.toCharArray()) {
            // The modulo wraps j so the cipher repeats over inputs longer than itself. Each XOR
            // result is cast back to char.
            sb.append((char) (c2 ^ cs[j % cs.length]));
            ++j;
        }
        return String.valueOf(sb);
    }

    /**
     * Decrypts Base64 data with DES. The key is a digest of the key string, cut down to its first
     * 8 bytes. On any exception it prints the stack trace and returns null, so that strings slot
     * ends up null.
     */
    private static String decodeDesDigest(String data, String key) {
        try {
            // Arrays.copyOf keeps exactly 8 bytes of the digest, which is the key length that a
            // DES SecretKeySpec expects.
            SecretKeySpec desKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(Cipher.DECRYPT_MODE, desKey);
            // The cipher text is Base64-decoded before doFinal, and the decrypted bytes are read
            // as UTF-8.
            String decrypted = new String(des.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return decrypted;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decodeDesDigest, but the whole digest is the key with no truncation. The key
     * algorithm and the cipher transformation come from the string arguments given here. A failure
     * prints the stack trace and yields null.
     */
    private static String decodeDes(String data, String key) {
        try {
            // Because the digest is not truncated, its length must suit the key algorithm named in
            // this SecretKeySpec.
            SecretKeySpec desKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(Cipher.DECRYPT_MODE, desKey);
            String decrypted = new String(des.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return decrypted;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

//######################################################################################################################

    private static String[] descriptors;
    /**
     * Holds the field types for the getter and setter kinds in bootstrap. bootstrap indexes it
     * with the number stored in a descriptor's third part.
     */
    private static Class[] classes;

    /**
     * Copies strings[9] through strings[32] into descriptors in a shuffled order. Every index from
     * 0 to 23 gets exactly one value, so a descriptor's position is independent of its strings
     * slot. For example, descriptors[0] comes from strings[10].
     */
    private static void initDescriptors() {
        // There are 24 entries, one for each distinct descriptor index that bootstrap may parse
        // from a call site name.
        descriptors = new String[24];
        descriptors[3] = strings[9];
        descriptors[0] = strings[10];
        descriptors[14] = strings[11];
        descriptors[20] = strings[12];
        descriptors[6] = strings[13];
        descriptors[9] = strings[14];
        descriptors[8] = strings[15];
        descriptors[10] = strings[16];
        descriptors[23] = strings[17];
        descriptors[7] = strings[18];
        descriptors[18] = strings[19];
        descriptors[19] = strings[20];
        descriptors[15] = strings[21];
        descriptors[22] = strings[22];
        descriptors[17] = strings[23];
        descriptors[11] = strings[24];
        descriptors[4] = strings[25];
        descriptors[12] = strings[26];
        descriptors[16] = strings[27];
        descriptors[2] = strings[28];
        descriptors[1] = strings[29];
        descriptors[13] = strings[30];
        descriptors[5] = strings[31];
        descriptors[21] = strings[32];
        // Only index 0 exists, holding LocationCollection, so a field descriptor can only name
        // index 0.
        classes = new Class[1];
        (classes)[0] = LocationCollection.class;
    }

//######################################################################################################################

    static {
        // initStrings must run first, because initDescriptors copies values out of strings.
        // Running this block before any other code of the class makes both arrays ready for the
        // constructor and for bootstrap.
        initStrings();
        initDescriptors();
    }

//######################################################################################################################

    // Caches each resolved call site (or its linkage error) once per slot.
    private static final class Linkage {
        /**
         * There are 34 slots, one for each helper below (indices 0 to 33). Slot 1 holds the
         * bootstrap MethodHandle, and every other slot holds a CallSite.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(34);

        /**
         * Holds the linked CallSite or MethodHandle. It is null when linking failed.
         */
        final Object value;

        /**
         * Holds the failure from the first linking attempt. Once stored, it is thrown again on
         * every later call and linking is not retried.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first thread that stores a slot win. A thread that loses the
         * race discards its own result and returns the stored one, so all callers of a slot share
         * one Linkage.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Throws the cached error if there is one, and otherwise returns the linked value.
         */
        Object get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type). The result must be a CallSite whose
         * target type equals arguments[2], the MethodType the helper asked for; otherwise this
         * throws ClassCastException or WrongMethodTypeException. Errors pass through unchanged,
         * and any other Throwable is wrapped in BootstrapMethodError, so callers only need to
         * catch LinkageError.
         */
        static Object callSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object cs = bootstrap.invokeWithArguments(arguments);
                // A null result from bootstrap fails this check too, so the helper ends up caching
                // a BootstrapMethodError.
                if (!(cs instanceof CallSite))
                    throw new ClassCastException();
                // The target type must match exactly, because each helper calls invokeExact with
                // that precise signature.
                if (((CallSite)cs).getTarget().type().equals(arguments[2]))
                    return cs;
                throw new WrongMethodTypeException();
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Accepts only bootstrap handles that take at least two parameters with a Lookup first. It
         * passes the bootstrap result through an identity handle of the class in arguments[2],
         * which casts the value to that class. Every other shape throws BootstrapMethodError.
         */
        static Object constantValue(MethodHandle bootstrap, Object... arguments) {
            try {
                // Calling invoke on the identity handle converts the bootstrap result to the
                // declared class, so a wrong type fails here.
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class)
                    return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                throw new BootstrapMethodError();
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective failure into a LinkageError that the slot can cache. If the cause is
         * already a LinkageError it is returned as is. Otherwise the error type follows the
         * exception: IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
         * becomes NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything
         * else becomes IncompatibleClassChangeError.
         */
        static LinkageError toLinkageError(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError)
                return (LinkageError)cause.getCause();
            // This is the default, and the instanceof checks below replace it with a more specific
            // error.
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException)
                error = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException)
                error = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException)
                error = new NoSuchFieldError(cause.getMessage());
            // The new error's cause is the inner cause when there is one, and otherwise the
            // reflective exception itself.
            error.initCause((cause.getCause() == null) ? cause : cause.getCause());
            return error;
        }

        /**
         * Throws any Throwable without wrapping it. The compiler treats T as unchecked, so checked
         * exceptions from invokeExact come through as they are. The RuntimeException return type
         * lets callers write throw so that their own methods compile.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T)t;
        }
    }

//######################################################################################################################

    // Descriptor layout: owner, member name, method descriptor or class index, kind marker (its length selects the lookup).
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType callType) throws NoSuchMethodException, IllegalAccessException {
        // name is parsed as a decimal index into descriptors, and the entry is split on strings[8]
        // into owner class, member name, a third part, and a kind marker. Only the length of the
        // marker is used.
        try {
            String[] infos = descriptors[Integer.parseInt(name)].split(strings[8]);
            Class<?> owner = Class.forName(infos[0]);
            String methodName = infos[1];
            MethodHandle target = null;
            // For a kind of 2 or less, the third part is a method descriptor: 2 means findVirtual,
            // and 0 or 1 means findStatic. For larger kinds, the third part is an index into
            // classes: 3 is a getter, 4 a static getter, 5 a setter, and anything above 5 a static
            // setter.
            int kind = infos[3].length();
            if (kind <= 2) {
                MethodType type = MethodType.fromMethodDescriptorString(infos[2], WarpManager.class.getClassLoader());
                if (kind == 2) {
                    target = caller.findVirtual(owner, methodName, type);
                } else {
                    target = caller.findStatic(owner, methodName, type);
                }
            } else {
                // For field kinds, the field type comes from classes, so the number in the
                // descriptor must be 0, the only valid index.
                Class<?> type = classes[Integer.parseInt(infos[2])];
                if (kind == 3) {
                    target = caller.findGetter(owner, methodName, type);
                } else if (kind == 4) {
                    target = caller.findStaticGetter(owner, methodName, type);
                } else if (kind == 5) {
                    target = caller.findSetter(owner, methodName, type);
                } else {
                    target = caller.findStaticSetter(owner, methodName, type);
                }
            }
            // A ConstantCallSite fixes the target for good, which is why caching it once in a
            // Linkage slot is enough.
            return new ConstantCallSite(target);
        } catch (Exception e) {
            // Any failure is printed and null is returned. Linkage.callSite then rejects the null
            // as not being a CallSite.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Linking pattern shared by every helper below: read the slot, and if it is empty, link
     * through bootstrapHandle and Linkage.callSite and store the CallSite or the LinkageError with
     * keep. Then call the target with invokeExact. The cast and the argument types must match
     * createLocationCollectionType exactly, or the call fails at run time.
     */
    private static LocationCollection createLocationCollection(LocationAdapter arg, Finder arg1) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The lookup passed here is this class's own lookup, so the member lookups in
                // bootstrap run with WarpManager's access rights.
                linked = Linkage.keep(0, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", createLocationCollectionType()), null);
            } catch (LinkageError error) {
                // A failure is cached in slot 0, so every later call gets the same error again
                // without a new linking attempt.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // linked.get() either returns the CallSite or throws the cached error, before any
            // invocation is tried.
            return (LocationCollection)((CallSite)linked.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable thrown) {
            // Exceptions from the target, checked ones included, come through unwrapped.
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Finds, once, a static method of WarpManager whose type is bootstrapType, meaning it has the
     * same shape as bootstrap, and caches the handle in slot 1. Every other helper calls this
     * before it links its own slot.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic throws checked ReflectiveOperationException subtypes, which are
                // converted below so that slot 1 also holds a LinkageError.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WarpManager.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Converting the exception here lets Linkage.get treat every cached failure as one
                // LinkageError type.
                linked = Linkage.keep(1, null, Linkage.toLinkageError(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * Builds (Lookup, String, MethodType)CallSite, the signature that bootstrap declares and that
     * Linkage.callSite passes its three arguments into.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type (LocationAdapter, Finder)LocationCollection must match both the invokeExact call in
     * createLocationCollection and the target that bootstrap resolves.
     */
    private static MethodType createLocationCollectionType() {
        Class<?>[] parameters = {LocationAdapter.class, Finder.class};
        return MethodType.methodType(LocationCollection.class, parameters);
    }

    /**
     * Slot 2 links a one-argument call from AdapterHandler to LocationAdapter, using the same
     * caching pattern as createLocationCollection.
     */
    private static LocationAdapter getLocationAdapter(AdapterHandler arg) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", getLocationAdapterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The target takes the AdapterHandler as its only argument, matching
            // getLocationAdapterType.
            return (LocationAdapter)((CallSite)linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getLocationAdapterType() {
        Class<?>[] parameters = {AdapterHandler.class};
        return MethodType.methodType(LocationAdapter.class, parameters);
    }

    /**
     * Slot 3 links a call from CloudBasedCore to AdapterHandler. The constructor passes it the
     * result of getCloudCore.
     */
    private static AdapterHandler getAdapterHandler(CloudBasedCore arg) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", getAdapterHandlerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (AdapterHandler)((CallSite)linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getAdapterHandlerType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(AdapterHandler.class, parameters);
    }

    /**
     * Slot 4 links a call with no arguments that returns a CloudBasedCore. It runs first when a
     * WarpManager is built.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", getCloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            // The empty argument list in invokeExact matches getCloudCoreType, which has no
            // parameters.
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getCloudCoreType() {
        // An empty parameter array gives the type ()CloudBasedCore.
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Slot 5 links a call that turns two Strings into a Finder. The constructor passes it
     * strings[0] and strings[1].
     */
    private static Finder createFinder(String arg, String arg1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", createFinderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Finder)((CallSite)linked.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType createFinderType() {
        Class<?>[] parameters = {String.class, String.class};
        return MethodType.methodType(Finder.class, parameters);
    }

    /**
     * Slot 6 links a lookup of a String key in a LocationCollection that returns a Location.
     * getLocation uses it with its prefixed key.
     */
    private static Location findLocation(LocationCollection arg, String arg1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", findLocationType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Location)((CallSite)linked.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType findLocationType() {
        Class<?>[] parameters = {LocationCollection.class, String.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Slot 7 links a call from WarpManager to LocationCollection that takes the instance as its
     * only argument. It shares locationCollectionType with slot 13 but keeps its own cache slot.
     */
    private static LocationCollection getLocationCollection(WarpManager arg) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", locationCollectionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (LocationCollection)((CallSite)linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Used by slots 7 and 13. Both take a WarpManager and return a LocationCollection.
     */
    private static MethodType locationCollectionType() {
        Class<?>[] parameters = {WarpManager.class};
        return MethodType.methodType(LocationCollection.class, parameters);
    }

    /**
     * Slot 8 links a call from StringBuilder to String for getLocation's key. Slots 14 and 20 link
     * the same shape for the other keys and messages.
     */
    private static String buildString(StringBuilder arg) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * The type (StringBuilder)String is shared by buildString, buildWarpString and
     * buildPlayerString.
     */
    private static MethodType builderToStringType() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 9 links a (StringBuilder, String)StringBuilder call. It returns the builder so that
     * calls can be nested, as getLocation does.
     */
    private static StringBuilder appendName(StringBuilder arg, String arg1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * The type (StringBuilder, String)StringBuilder is shared by all six append helpers, in slots
     * 9, 10, 15, 16, 21 and 22.
     */
    private static MethodType appendType() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 10 adds strings[6] to a fresh builder, before appendName adds the formatted name in
     * getLocation.
     */
    private static StringBuilder appendPrefix(StringBuilder arg, String arg1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 11 links a (String)String call that getLocation applies to the raw name before
     * appending it.
     */
    private static String formatName(String arg) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", formatType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * The type (String)String is shared by formatName and formatWarpName.
     */
    private static MethodType formatType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 12 links a (LocationCollection, String)boolean call that existsWarp uses to check its
     * key.
     */
    private static boolean containsLocation(LocationCollection arg, String arg1) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", containsLocationType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            // The (boolean) cast is required for invokeExact, because the target returns a
            // primitive boolean.
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType containsLocationType() {
        Class<?>[] parameters = {LocationCollection.class, String.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 13 has the same shape as slot 7, but existsWarp links and caches it on its own.
     */
    private static LocationCollection getWarpLocations(WarpManager arg) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", locationCollectionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (LocationCollection)((CallSite)linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 14 turns existsWarp's builder into its key String.
     */
    private static String buildWarpString(StringBuilder arg) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 15 adds the formatted warp name after the strings[7] prefix in existsWarp.
     */
    private static StringBuilder appendWarpName(StringBuilder arg, String arg1) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 16 adds strings[7] to existsWarp's fresh builder.
     */
    private static StringBuilder appendWarpPrefix(StringBuilder arg, String arg1) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 17 formats the name for existsWarp. It is cached apart from slot 11 even though the
     * type is the same.
     */
    private static String formatWarpName(String arg) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", formatType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 18 links a (WarpManager, String)boolean call. Its result decides whether teleportWarp
     * sends a message or teleports.
     */
    private static boolean hasWarp(WarpManager arg, String arg1) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", hasWarpType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType hasWarpType() {
        Class<?>[] parameters = {WarpManager.class, String.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 19 links a (LandPlayer, String)void call. It is called without a result cast because
     * sendMessageType returns void.
     */
    private static void sendMessage(LandPlayer arg, String arg1) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType sendMessageType() {
        Class<?>[] parameters = {LandPlayer.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 20 turns the builder holding the player's name and strings[2] into the message text.
     */
    private static String buildPlayerString(StringBuilder arg) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 21 adds strings[2] after the player's name in teleportWarp's message.
     */
    private static StringBuilder appendText(StringBuilder arg, String arg1) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 22 adds the player's name to teleportWarp's fresh message builder.
     */
    private static StringBuilder appendPlayerName(StringBuilder arg, String arg1) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 23 links a (LandPlayer)String call that supplies the name placed at the start of the
     * message.
     */
    private static String getPlayerName(LandPlayer arg) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getPlayerNameType() {
        Class<?>[] parameters = {LandPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 24 links a (Player, Location)boolean call. teleportWarp calls it but does not use its
     * result.
     */
    private static boolean teleportPlayer(Player arg, Location arg1) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", teleportType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType teleportType() {
        Class<?>[] parameters = {Player.class, Location.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 25 links a (LandPlayer)Player call that supplies the Player to teleport.
     */
    private static Player getPlayer(LandPlayer arg) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (Player)((CallSite)linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getPlayerType() {
        Class<?>[] parameters = {LandPlayer.class};
        return MethodType.methodType(Player.class, parameters);
    }

    /**
     * Slot 26 links a (WarpManager, String)Location call that supplies the teleport target in
     * teleportWarp.
     */
    private static Location getWarpLocation(WarpManager arg, String arg1) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", getWarpLocationType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (Location)((CallSite)linked.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getWarpLocationType() {
        Class<?>[] parameters = {WarpManager.class, String.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Slot 27 links a (LandPlayer)BukkitAPIPlayer call. Its result is passed to the
     * SubTitleBuilder constructor.
     */
    private static BukkitAPIPlayer getBukkitPlayer(LandPlayer arg) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", getBukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite)linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getBukkitPlayerType() {
        Class<?>[] parameters = {LandPlayer.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    /**
     * Slot 28 adds strings[3] to the builder. It shares titleTextType with slots 29, 30 and 31.
     */
    private static void addTitle(SubTitleBuilder arg, String arg1) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", titleTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * The type (SubTitleBuilder, String)void is shared by addTitle, addWarpName, addSubtitle and
     * addSuffix.
     */
    private static MethodType titleTextType() {
        Class<?>[] parameters = {SubTitleBuilder.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 29 adds the raw warp name to the builder, unformatted, between strings[3] and
     * strings[4].
     */
    private static void addWarpName(SubTitleBuilder arg, String arg1) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", titleTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 30 adds strings[4] to the builder after the warp name.
     */
    private static void addSubtitle(SubTitleBuilder arg, String arg1) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", titleTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 31 adds strings[5], the last text added before buildTitle.
     */
    private static void addSuffix(SubTitleBuilder arg, String arg1) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", titleTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(arg, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 32 links an (AnimatedSubTitle)void call that shows the built title. It is the last step
     * of teleportWarp.
     */
    private static void showTitle(AnimatedSubTitle arg) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", showTitleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType showTitleType() {
        Class<?>[] parameters = {AnimatedSubTitle.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 33 links a (SubTitleBuilder)AnimatedSubTitle call. teleportWarp uses it once all four
     * text parts are added.
     */
    private static AnimatedSubTitle buildTitle(SubTitleBuilder arg) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", buildTitleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (AnimatedSubTitle)((CallSite)linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * The type (SubTitleBuilder)AnimatedSubTitle must match the cast in buildTitle's invokeExact
     * call.
     */
    private static MethodType buildTitleType() {
        Class<?>[] parameters = {SubTitleBuilder.class};
        return MethodType.methodType(AnimatedSubTitle.class, parameters);
    }

//######################################################################################################################

}
