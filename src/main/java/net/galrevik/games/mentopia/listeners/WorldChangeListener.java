/*
 * Reacts to a player changing worlds: a boolean check on the new world's name against
 * stringConstants[0] gates the rest, and when it passes, the player's UUID is used to fetch a game
 * player from the main plugin object, which is cast to LandPlayer and handed to a void operation.
 * Every one of these calls goes through a method handle that is linked on first use. A bootstrap
 * handle returns a CallSite, and the site, or the LinkageError raised while linking it, is stored
 * in a numbered Linkage cell for reuse. The integer, string and member-name tables must be filled
 * in that order, because each later table is indexed through the earlier ones.
 */
package net.galrevik.games.mentopia.listeners;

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
import net.galrevik.games.mentopia.LandPlayer;
import net.galrevik.games.mentopia.Mentopia;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;

public class WorldChangeListener implements Listener {
    /**
     * Field types for getter and setter links, looked up by the numeric fourth part of a member
     * entry. It is created with length intConstants[0], which is 0.
     */
    private static Class[] classCache;

    /**
     * Index table that every other lookup in the class goes through; filled first by the static
     * initializer.
     */
    private static int[] intConstants;
    /**
     * Member entries read by makeCallSite, each holding class, member name, kind marker and
     * descriptor, joined by the separator in stringConstants[1].
     */
    private static String[] memberNames;
    /**
     * Decoded strings: slot 0 is the world-name argument of the gate check, slot 1 the
     * member-entry separator, and slots 2 to 9 are copied into memberNames.
     */
    private static String[] stringConstants;

    /**
     * The same event yields the player twice, once through cell 4 for the world check and once
     * through cell 8 for the UUID lookup; both cells are linked with the same
     * (PlayerChangedWorldEvent)Player type.
     */
    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        if (!isWorldEnabled(getWorldName(getPlayerWorld(getEventPlayer(event))), stringConstants[intConstants[0]])) {
            return;
        }
        // The cast fails with ClassCastException if the returned game player is not a LandPlayer;
        // a null result passes the cast and goes on to applyToLandPlayer.
        LandPlayer landPlayer = (LandPlayer) lookupGamePlayer(getMentopiaInstance(), getPlayerUuid(getEventPlayerForUuid(event)));
        applyToLandPlayer(landPlayer);
    }

    static {
        // Order matters: the string decoders read intConstants, and initMemberNames reads both
        // intConstants and stringConstants.
        WorldChangeListener.initIntConstants();
        WorldChangeListener.initStringConstants();
        WorldChangeListener.initMemberNames();
    }

    private static String decodeDes(String encoded, String key) {
        // The key is the digest of the UTF-8 key bytes, cut or zero-padded to intConstants[6] = 8
        // bytes, the DES key length. Mode intConstants[3] = 2 is Cipher.DECRYPT_MODE. Any failure
        // prints the stack trace and returns null.
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Has the (Lookup, String, MethodType) -> CallSite shape that bootstrapType describes. The
     * String argument is parsed as an index into memberNames, and the MethodType argument is not
     * read here.
     */
    private static CallSite makeCallSite(MethodHandles.Lookup lookup, String index, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            String memberName = memberNames[Integer.parseInt(index)];
            String[] parts = memberName.split(stringConstants[intConstants[1]]);
            Class<?> clazz = Class.forName(parts[intConstants[0]]);
            String name = parts[intConstants[1]];
            MethodHandle methodHandle = null;
            // The kind is the length of the third part. For example, a length of 2 links an
            // instance method and a length of 0 or 1 links a static method, both using the
            // descriptor in part four. Lengths 3, 4 and 5 link an instance getter, a static getter
            // and an instance setter, and any longer length links a static setter.
            int kind = parts[intConstants[2]].length();
            if (kind <= intConstants[3]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[3]], WorldChangeListener.class.getClassLoader());
                if (kind == intConstants[3]) {
                    methodHandle = lookup.findVirtual(clazz, name, descriptor);
                } else {
                    methodHandle = lookup.findStatic(clazz, name, descriptor);
                }
            } else {
                Class fieldType = classCache[Integer.parseInt(parts[intConstants[3]])];
                methodHandle = kind == intConstants[2] ? lookup.findGetter(clazz, name, fieldType) : (kind == intConstants[4] ? lookup.findStaticGetter(clazz, name, fieldType) : (kind == intConstants[5] ? lookup.findSetter(clazz, name, fieldType) : lookup.findStaticSetter(clazz, name, fieldType)));
            }
            // ConstantCallSite fixes the target, so the cached site never relinks. Any failure
            // prints the stack trace and returns null instead of throwing.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Builds an 8-slot table and fills every slot 0 to 7 exactly once from stringConstants slots 2
     * to 9. For example, intConstants[7] = 7 and intConstants[3] = 2 put stringConstants[2] into
     * memberNames[7].
     */
    private static void initMemberNames() {
        memberNames = new String[intConstants[6]];
        WorldChangeListener.memberNames[intConstants[7]] = stringConstants[intConstants[3]];
        WorldChangeListener.memberNames[intConstants[2]] = stringConstants[intConstants[2]];
        WorldChangeListener.memberNames[intConstants[5]] = stringConstants[intConstants[4]];
        WorldChangeListener.memberNames[intConstants[4]] = stringConstants[intConstants[5]];
        WorldChangeListener.memberNames[intConstants[1]] = stringConstants[intConstants[8]];
        WorldChangeListener.memberNames[intConstants[3]] = stringConstants[intConstants[7]];
        WorldChangeListener.memberNames[intConstants[8]] = stringConstants[intConstants[6]];
        WorldChangeListener.memberNames[intConstants[0]] = stringConstants[intConstants[9]];
        classCache = new Class[intConstants[0]];
    }

    /**
     * Base64-decodes the input to a UTF-8 string, then XORs each char with the key char at the
     * same position modulo the key length. For example, with a 3-char key, char 4 uses key char 1.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = intConstants[0];
        while (i < length) {
            char c = chars[i];
            stringBuilder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Same steps as decodeDes except that the whole digest becomes the key, not a copy cut to 8
     * bytes, and the key and cipher algorithms are taken from their own arguments. It also runs in
     * decrypt mode 2 and returns null on any failure.
     */
    private static String decodeDesAlt(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Fills each of the 10 slots exactly once, since the intConstants indexes used cover 0 to 9.
     * Slots 3 and 9 use decodeDes, slots 4 and 8 use decodeDesAlt, and the rest use decodeXor.
     */
    private static void initStringConstants() {
        stringConstants = new String[intConstants[10]];
        WorldChangeListener.stringConstants[intConstants[0]] = WorldChangeListener.decodeXor("", "");
        WorldChangeListener.stringConstants[intConstants[1]] = WorldChangeListener.decodeXor("", "");
        WorldChangeListener.stringConstants[intConstants[3]] = WorldChangeListener.decodeXor("", "");
        WorldChangeListener.stringConstants[intConstants[2]] = WorldChangeListener.decodeDes("", "");
        WorldChangeListener.stringConstants[intConstants[4]] = WorldChangeListener.decodeDesAlt("", "");
        WorldChangeListener.stringConstants[intConstants[5]] = WorldChangeListener.decodeXor("", "");
        WorldChangeListener.stringConstants[intConstants[8]] = WorldChangeListener.decodeXor("", "");
        WorldChangeListener.stringConstants[intConstants[7]] = WorldChangeListener.decodeXor("", "");
        WorldChangeListener.stringConstants[intConstants[6]] = WorldChangeListener.decodeDesAlt("", "");
        WorldChangeListener.stringConstants[intConstants[9]] = WorldChangeListener.decodeDes("", "");
    }

    /**
     * The index does not always equal the value: slots 2 and 3 hold 3 and 2, and slots 6 and 8
     * hold 8 and 6. Every read through this table has to be traced by value, not by position.
     */
    private static void initIntConstants() {
        intConstants = new int[11];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 3;
        intConstants[3] = 2;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 8;
        intConstants[7] = 7;
        intConstants[8] = 6;
        intConstants[9] = 9;
        intConstants[10] = 10;
    }

    /**
     * Cell 0 caches the linked site, and the first call links it with the type
     * (String,String)boolean. If linking throws a LinkageError, that error is stored instead, and
     * this call and every later one rethrow it from get().
     */
    private static boolean isWorldEnabled(String worldName, String expected) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", worldCheckType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly, which is why
            // the result is cast straight to boolean. Linkage.site has already checked that the
            // target type equals worldCheckType().
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(worldName, expected);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 1 holds the static bootstrap handle shared by every other cell. A
     * ReflectiveOperationException from the lookup is turned into the matching LinkageError by
     * Linkage.failure, so the failure is cached and rethrown like any other link failure.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(WorldChangeListener.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType() {
        Class[] classArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classArray);
    }

    private static MethodType worldCheckType() {
        Class[] classArray = new Class[]{String.class, String.class};
        return MethodType.methodType(boolean.class, classArray);
    }

    /**
     * Cell 2 links a (World)String call, following the same link-once and cache-error steps as
     * isWorldEnabled.
     */
    private static String getWorldName(World world) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", worldNameType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(world);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType worldNameType() {
        Class[] classArray = new Class[]{World.class};
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Cell 3 links a (Player)World call; the result feeds getWorldName.
     */
    private static World getPlayerWorld(Player player) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerWorldType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (World)((CallSite)linkage.get()).getTarget().invokeExact(player);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType playerWorldType() {
        Class[] classArray = new Class[]{Player.class};
        return MethodType.methodType(World.class, classArray);
    }

    /**
     * Cell 4 links a (PlayerChangedWorldEvent)Player call, used only for the world check.
     */
    private static Player getEventPlayer(PlayerChangedWorldEvent playerChangedWorldEvent) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", eventPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (Player)((CallSite)linkage.get()).getTarget().invokeExact(playerChangedWorldEvent);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType eventPlayerType() {
        Class[] classArray = new Class[]{PlayerChangedWorldEvent.class};
        return MethodType.methodType(Player.class, classArray);
    }

    /**
     * Cell 5 links a (Mentopia, UUID)AbstractGamePlayer call; its result is what onWorldChange
     * casts to LandPlayer.
     */
    private static AbstractGamePlayer lookupGamePlayer(Mentopia mentopia, UUID uuid) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gamePlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (AbstractGamePlayer)((CallSite)linkage.get()).getTarget().invokeExact(mentopia, uuid);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType gamePlayerType() {
        Class[] classArray = new Class[]{Mentopia.class, UUID.class};
        return MethodType.methodType(AbstractGamePlayer.class, classArray);
    }

    /**
     * Cell 6 links a call that takes no arguments and returns Mentopia.
     */
    private static Mentopia getMentopiaInstance() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mentopiaType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (Mentopia)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType mentopiaType() {
        Class[] classArray = new Class[]{};
        return MethodType.methodType(Mentopia.class, classArray);
    }

    /**
     * Cell 7 links a (Player)UUID call; its result is the key passed to lookupGamePlayer.
     */
    private static UUID getPlayerUuid(Player player) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerUuidType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (UUID)((CallSite)linkage.get()).getTarget().invokeExact(player);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType playerUuidType() {
        Class[] classArray = new Class[]{Player.class};
        return MethodType.methodType(UUID.class, classArray);
    }

    /**
     * Cell 8 is a separate site from cell 4 with the same type, so the two are linked and cached
     * independently.
     */
    private static Player getEventPlayerForUuid(PlayerChangedWorldEvent playerChangedWorldEvent) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", eventPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (Player)((CallSite)linkage.get()).getTarget().invokeExact(playerChangedWorldEvent);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 9 links a (LandPlayer)void call, the last step of onWorldChange.
     */
    private static void applyToLandPlayer(LandPlayer landPlayer) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", landPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        // The call has no return value to cast, which matches the void return type that
        // invokeExact requires for landPlayerType().
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(landPlayer);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType landPlayerType() {
        Class[] classArray = new Class[]{LandPlayer.class};
        return MethodType.methodType(Void.TYPE, classArray);
    }

    // Lazily linked call sites (or the error raised while linking them), one cell per site.
    private static final class Linkage {
        /**
         * Ten cells, indexed 0 to 9 by the accessor methods; cell 1 holds the bootstrap
         * MethodHandle, and the others hold CallSites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

        /**
         * A stored error is thrown on every call, so a site that failed to link stays failed for
         * as long as the class is loaded.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * The arguments are (lookup, name, type), so objectArray[2] is the expected MethodType.
         * Errors pass through unchanged, and any other throwable, including a null result from the
         * bootstrap, is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * Only the first Linkage stored for a cell is kept. A thread that loses the race gets the
         * stored value back, so concurrent first calls all end up using the same site or error.
         */
        static Linkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new Linkage(object, linkageError));
            return cells.get(n);
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the exception type
         * picks the error, with IncompatibleClassChangeError as the default; for example, a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
         * exception.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }
    }
}
