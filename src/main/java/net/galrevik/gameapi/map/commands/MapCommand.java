/*
 * Handles the "map" command: it sends the sender a message built from the player's name, the first
 * listed map's display name and id, and fixed text pieces from the constants table. When the map
 * list is empty, fallback name and id strings are used instead. Every call into other code goes
 * through a small helper. The helper resolves a method handle once through a bootstrap method,
 * stores the handle or the linkage error in a shared atomic slot, and then calls it with
 * invokeExact. The static initializer must fill ints, then constants, then the link table, because
 * each step indexes through ints and the link table copies entries out of constants.
 */
package net.galrevik.gameapi.map.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Optional;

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

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.map.Map;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

/**
 * Command Framework class; the pipe in the alias value separates two alternative command names,
 * either of which reaches the handler below.
 */
@CommandAlias("map|karte")
public class MapCommand extends BaseCommand {

    /**
     * Runs when no subcommand matches; args is accepted as optional but never read, so any extra
     * words typed after the command are ignored.
     */
    @Default
    public static void onDefault(CommandSender commandSender, @Optional String[] args) {
        // Turns the raw sender into an APIPlayer through the core object; both helpers resolve
        // their handle on their first call only.
        APIPlayer player = getApiPlayer(getCloudCore(), commandSender);


        // The fallbacks come from constants slots 1 and 0, since ints[1] is 1 and ints[0] is 0;
        // they survive only when the map list is empty.
        String defaultMapId = constants[ints[1]];
        String defaultMapName = constants[ints[0]];

        // Only the first entry, at index ints[0] = 0, is read; it is cast to GameAPI and then
        // turned into a Map. Each list fetch goes through its own cached helper (slots 4, 8 and
        // 12), so the list is requested three times in total.
        if(listSize(getMapList()) != 0){
            defaultMapId = getName(getMap((GameAPI) listGet(getMapList2(), ints[0])));
            defaultMapName = getDisplayName(getMap2((GameAPI) listGet2(getMapList3(), ints[0])));
        }


        // The nested calls run innermost first, so the text is player name + constants[2] + map
        // name + constants[3] + map id + constants[4]; with player "Alex", name "Forest" and id
        // "forest1" that is "Alex", c2, "Forest", c3, "forest1", c4 in that order.
        sendMessage(player, builderToString(appendText1(appendText2(appendText3(appendText4(appendText5(appendText6(new StringBuilder(), getPlayerName(player)), constants[ints[2]]), defaultMapName), constants[ints[3]]), defaultMapId), constants[ints[4]])));
    }

    /**
     * Index table filled by initInts; ints[i] equals i except ints[6]=12, ints[8]=6, ints[10]=8,
     * ints[11]=10 and ints[12]=11, and every value lies in 0..18.
     */
    private static int[] ints;
    /**
     * Eighteen strings (length ints[18]) produced once by initConstants; message pieces and link
     * records are read from it through ints indexes.
     */
    private static String[] constants;
    /**
     * Twelve link records (length ints[6]); createCallSite splits each record on the separator in
     * constants[5] into class name, member name, descriptor or type index, and a kind marker.
     */
    private static String[] linkNames;
    /**
     * Field-type table for field records; createCallSite indexes it with the number parsed from a
     * record's third part.
     */
    private static Class<?>[] linkClasses;
    
    /**
     * One-shot record of a resolution outcome, holding either the resolved object or the
     * LinkageError. Later callers therefore get the same handle, or the same failure, without
     * resolving again.
     */
    private static final class Linkage {
        final Object value;
        final LinkageError error;
    
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
    
        /**
         * Twenty-two slots, one per helper method, numbered 0..21 and hard-coded in each helper; a
         * new helper needs its own unused slot and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(22);
    
        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null lets only the first writer win; reading the slot back
            // returns that winner, so threads that resolved concurrently all use one shared
            // Linkage.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
    
        Object get() {
            // A stored failure is rethrown as the same error instance on every later call.
            if (error != null) throw error;
            return value;
        }
    
        /**
         * Calls the bootstrap with (lookup, name, type) and insists on a CallSite whose target
         * type equals args[2] exactly, because callers use invokeExact. A null or non-CallSite
         * result raises ClassCastException; Errors pass through, and any other Throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error e) { throw e; }
            catch (Throwable t) { throw new BootstrapMethodError(t); }
        }
    
        /**
         * Requires a bootstrap taking at least two parameters, the first a Lookup. Its result is
         * passed through an identity handle of class args[2], so a value of the wrong type fails
         * with ClassCastException, which is then wrapped in BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                    bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                    .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) { throw e; }
            catch (Throwable t) { throw new BootstrapMethodError(t); }
        }
    
        /**
         * Maps a reflective exception to the matching LinkageError subclass. A cause that is
         * already a LinkageError is returned as is. The later checks overwrite the
         * IncompatibleClassChangeError default, and the new error's cause is the underlying cause
         * if there is one, else the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException underlying) {
            if (underlying.getCause() instanceof LinkageError) {
                return (LinkageError) underlying.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(underlying.getMessage());
            if (underlying instanceof IllegalAccessException) error = new IllegalAccessError(underlying.getMessage());
            if (underlying instanceof NoSuchMethodException) error = new NoSuchMethodError(underlying.getMessage());
            if (underlying instanceof NoSuchFieldException) error = new NoSuchFieldError(underlying.getMessage());
            error.initCause(underlying.getCause() != null ? underlying.getCause() : underlying);
            return error;
        }
    
        /**
         * The unchecked cast to the type variable lets any Throwable, including checked ones, be
         * rethrown without a throws clause. The method never returns normally; its return type
         * only lets callers write "throw Linkage.pass(t)" so the compiler sees the branch end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    
        /**
         * Uses the digest of the UTF-8 password bytes as the key, Base64-decodes the message,
         * decrypts it and reads the result as UTF-8; any exception is printed and yields null.
         */
        static String decryptDefault(String message, String password) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("");
                byte[] digested = messageDigest.digest(password.getBytes(StandardCharsets.UTF_8));
                SecretKeySpec secretKeySpec = new SecretKeySpec(digested, "");
                Cipher cipher = Cipher.getInstance("");
                // ints[2] is 2, the value of Cipher.DECRYPT_MODE.
                cipher.init(ints[2], secretKeySpec);
                byte[] decoded = Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8));
    
                return new String(cipher.doFinal(decoded), StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    
        /**
         * Base64-decodes the message to text, then XORs each char with the password char at
         * position k % length. Because k starts at ints[0] = 0 and steps by ints[1] = 1, with key
         * "ab" chars 0, 1 and 2 use a, b and a.
         */
        static String decodeXor(String message, String password) {
            // Base64 decodieren
            message = new String(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    
            StringBuilder result = new StringBuilder();
            char[] keys = password.toCharArray();
            int k = ints[0];
    
            for (char c : message.toCharArray()) {
                int keyIndex = k % keys.length;
                int tempXor = c ^ keys[keyIndex];
                result.append((char) tempXor);
                k += ints[1];
            }
    
            return result.toString();
        }
    
        /**
         * Same flow as decryptDefault, but the key is cut to ints[10] = 8 bytes, the DES key
         * length; for a 32-byte digest only the first 8 bytes are kept, and a shorter digest would
         * be padded with zeros by Arrays.copyOf.
         */
        static String decryptDes(String message, String password) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("");
                byte[] digested = messageDigest.digest(password.getBytes(StandardCharsets.UTF_8));
                digested = Arrays.copyOf(digested, ints[10]);
                SecretKeySpec secretKeySpec = new SecretKeySpec(digested, "DES");
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(ints[2], secretKeySpec);
                byte[] decoded = Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8));
    
                return new String(cipher.doFinal(decoded), StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
    
    /**
     * Target slots go through ints, so for example ints[8] = 6 makes the assignment below it fill
     * slot 6; checked one by one, each slot 0..17 is filled exactly once. The two cipher-based
     * decoders leave null in a slot when they fail.
     */
    private static void initConstants() {
        constants = new String[ints[18]];
        constants[ints[0]] = Linkage.decryptDefault("", "");
        constants[ints[1]] = Linkage.decryptDes("", "");
        constants[ints[2]] = Linkage.decodeXor("", "");
        constants[ints[3]] = Linkage.decodeXor("", "");
        constants[ints[4]] = Linkage.decryptDefault("", "");
        constants[ints[5]] = Linkage.decodeXor("", "");
        constants[ints[8]] = Linkage.decryptDes("", "");
        constants[ints[7]] = Linkage.decryptDefault("", "");
        constants[ints[10]] = Linkage.decryptDes("", "");
        constants[ints[9]] = Linkage.decryptDes("", "");
        constants[ints[11]] = Linkage.decryptDes("", "");
        constants[ints[12]] = Linkage.decryptDefault("", "");
        constants[ints[6]] = Linkage.decodeXor("", "");
        constants[ints[13]] = Linkage.decryptDes("", "");
        constants[ints[14]] = Linkage.decryptDefault("", "");
        constants[ints[15]] = Linkage.decryptDes("", "");
        constants[ints[16]] = Linkage.decodeXor("", "");
        constants[ints[17]] = Linkage.decryptDes("", "");
    }
    
    /**
     * Must run before the other initializers, since both index every array through this table.
     */
    private static void initInts() {
        ints = new int[19];
        
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 2;
        ints[3] = 3;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 12;
        ints[7] = 7;
        ints[8] = 6;
        ints[9] = 9;
        ints[10] = 8;
        ints[11] = 10;
        ints[12] = 11;
        ints[13] = 13;
        ints[14] = 14;
        ints[15] = 15;
        ints[16] = 16;
        ints[17] = 17;
        ints[18] = 18;
    }
    
    /**
     * Copies constants slots 6..17 into the twelve record slots in permuted order (for example
     * linkNames[7] = constants[6] and linkNames[8] = constants[11]); every slot 0..11 is written
     * once.
     */
    private static void initLinkTable() {
        linkNames = new String[ints[6]];
        linkNames[ints[7]] = constants[ints[8]];
        linkNames[ints[3]] = constants[ints[7]];
        linkNames[ints[9]] = constants[ints[10]];
        linkNames[ints[1]] = constants[ints[9]];
        linkNames[ints[10]] = constants[ints[11]];
        linkNames[ints[8]] = constants[ints[12]];
        linkNames[ints[11]] = constants[ints[6]];
        linkNames[ints[2]] = constants[ints[13]];
        linkNames[ints[5]] = constants[ints[14]];
        linkNames[ints[4]] = constants[ints[15]];
        linkNames[ints[0]] = constants[ints[16]];
        linkNames[ints[12]] = constants[ints[17]];
        linkClasses = new Class<?>[ints[0]];
    }

    // Bootstrap for the indirect calls: resolves a method or field handle from an entry of the link table
    private static CallSite createCallSite(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as an integer index into linkNames; a non-numeric name
            // throws NumberFormatException, which the catch below turns into a null result. split
            // treats the separator as a regular expression.
            String[] linkData = linkNames[Integer.parseInt(name)].split(constants[ints[5]]);
            // forName loads and initializes the named class.
            Class<?> linkClass = Class.forName(linkData[ints[0]]);
            String methodName = linkData[ints[1]];
            MethodHandle linkMethodHandle = null;
            // The kind is chosen by the length of the fourth part. A length of 2 or less means a
            // method: exactly 2 uses findVirtual, less uses findStatic. Lengths 3, 4 and 5 select
            // getter, static getter and setter, and any longer length selects a static setter.
            int linkType = linkData[ints[3]].length();

            if(linkType <= ints[2]){
                // The descriptor is parsed with this class's loader, so types from the plugin's
                // own jar resolve.
                MethodType methodType = MethodType.fromMethodDescriptorString(linkData[ints[2]], MapCommand.class.getClassLoader());
                if(linkType == ints[2])
                    linkMethodHandle = lookup.findVirtual(linkClass, methodName, methodType);
                else
                    linkMethodHandle = lookup.findStatic(linkClass, methodName, methodType);
            }else{
                // For field records the third part is a number indexing linkClasses rather than a
                // descriptor.
                Class<?> fieldType = linkClasses[Integer.parseInt(linkData[ints[2]])];
                if(linkType == ints[3])
                    linkMethodHandle = lookup.findGetter(linkClass, methodName, fieldType);
                else if(linkType == ints[4])
                    linkMethodHandle = lookup.findStaticGetter(linkClass, methodName, fieldType);
                else if(linkType == ints[5])
                    linkMethodHandle = lookup.findSetter(linkClass, methodName, fieldType);
                else
                    linkMethodHandle = lookup.findStaticSetter(linkClass, methodName, fieldType);
            }

            // A constant call site fixes the target, so the handle cached by each helper never
            // changes.
            return new ConstantCallSite(linkMethodHandle);
        } catch (Exception ex) {
            // Any failure is printed and the method returns null, which Linkage.site reports as a
            // BootstrapMethodError.
            ex.printStackTrace();
        }
        return null;
    }

    static {
        // Order matters: constants reads ints, and the link table reads both.
        initInts();
        initConstants();
        initLinkTable();
    }

    /**
     * Uses slot 0. On the first call it builds the call site through the shared bootstrap handle
     * with type (CloudBasedCore, Object)APIPlayer; later calls reuse the stored site. A failed
     * resolution is stored too and rethrown from then on.
     */
    private static APIPlayer getApiPlayer(CloudBasedCore core, Object sender) {
        Linkage query = Linkage.cells.get(0);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeApiPlayer());
                query = Linkage.keep(0, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(0, null, e);
            }
        }
    
        // get throws the stored LinkageError here when resolution failed.
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        APIPlayer returnedValue;
    
        try {
            // invokeExact needs the call's static types to match the handle exactly, which is why
            // the arguments keep their declared types and the result is cast to APIPlayer.
            returnedValue = (APIPlayer) getTarget.invokeExact(core, sender);
        } catch (Throwable t) {
            // pass rethrows whatever the target threw unchanged, checked exceptions included.
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    /**
     * Slot 1 caches a handle to a static method of this class with the bootstrap type (Lookup,
     * String, MethodType)CallSite, which all helpers share. A reflective failure is turned into a
     * LinkageError by Linkage.failure and stored.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage query = Linkage.cells.get(1);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = MethodHandles.lookup().findStatic(MapCommand.class, "", MapCommand.bootstrapType());
                query = Linkage.keep(1, queryResult, null);
            } catch (ReflectiveOperationException e) {
                query = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                query = Linkage.keep(1, null, e);
            }
        }
    
        return (MethodHandle) query.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Linkage.site compares the site's target type against this type, so a mismatch surfaces as
     * WrongMethodTypeException wrapped in BootstrapMethodError.
     */
    private static MethodType bootstrapTypeApiPlayer() {
        Class<?>[] parameters = {CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Slot 2; a target taking no arguments that returns the core object.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage query = Linkage.cells.get(2);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeCloudCore());
                query = Linkage.keep(2, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(2, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        CloudBasedCore returnedValue;
    
        try {
            returnedValue = (CloudBasedCore) getTarget.invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    private static MethodType bootstrapTypeCloudCore() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Slot 3; the (int) cast makes the invokeExact call's return type the primitive int, matching
     * the handle type built below.
     */
    private static int listSize(List list) {
        Linkage query = Linkage.cells.get(3);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeListSize());
                query = Linkage.keep(3, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(3, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        int returnedValue;
    
        try {
            returnedValue = (int) getTarget.invokeExact(list);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    private static MethodType bootstrapTypeListSize() {
        Class<?>[] parameters = {List.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 4. getMapList2 and getMapList3 share this type but use slots 8 and 12, so each resolves
     * and caches its own site.
     */
    private static List getMapList() {
        Linkage query = Linkage.cells.get(4);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeMapList());
                query = Linkage.keep(4, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(4, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        List returnedValue;
    
        try {
            returnedValue = (List) getTarget.invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    private static MethodType bootstrapTypeMapList() {
        Class<?>[] parameters = {};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Slot 5. getDisplayName (slot 9) has the same type, so the member actually called is decided
     * by the link record alone, not by the method type.
     */
    private static String getName(Map map) {
        Linkage query = Linkage.cells.get(5);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeName());
                query = Linkage.keep(5, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(5, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        String returnedValue;
    
        try {
            returnedValue = (String) getTarget.invokeExact(map);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    private static MethodType bootstrapTypeName() {
        Class<?>[] parameters = {Map.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 6; getMap2 uses slot 10 with the same type.
     */
    private static Map getMap(GameAPI gameAPI) {
        Linkage query = Linkage.cells.get(6);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeMap());
                query = Linkage.keep(6, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(6, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        Map returnedValue;
    
        try {
            returnedValue = (Map) getTarget.invokeExact(gameAPI);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    private static MethodType bootstrapTypeMap() {
        Class<?>[] parameters = {GameAPI.class};
        return MethodType.methodType(Map.class, parameters);
    }

    /**
     * Slot 7; the (Object) cast is needed so the exact call's return type is Object, matching
     * (List, int)Object.
     */
    private static Object listGet(List list, int index) {
        Linkage query = Linkage.cells.get(7);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeListGet());
                query = Linkage.keep(7, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(7, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        Object returnedValue;
    
        try {
            returnedValue = (Object) getTarget.invokeExact(list, index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    private static MethodType bootstrapTypeListGet() {
        Class<?>[] parameters = {List.class, int.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 8; same type as getMapList, resolved separately.
     */
    private static List getMapList2() {
        Linkage query = Linkage.cells.get(8);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeMapList());
                query = Linkage.keep(8, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(8, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        List returnedValue;
    
        try {
            returnedValue = (List) getTarget.invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    /**
     * Slot 9; reuses the (Map)String type of getName.
     */
    private static String getDisplayName(Map map) {
        Linkage query = Linkage.cells.get(9);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeName());
                query = Linkage.keep(9, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(9, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        String returnedValue;
    
        try {
            returnedValue = (String) getTarget.invokeExact(map);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    /**
     * Slot 10; same (GameAPI)Map type as getMap.
     */
    private static Map getMap2(GameAPI gameAPI) {
        Linkage query = Linkage.cells.get(10);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeMap());
                query = Linkage.keep(10, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(10, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        Map returnedValue;
    
        try {
            returnedValue = (Map) getTarget.invokeExact(gameAPI);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    /**
     * Slot 11; same (List, int)Object type as listGet.
     */
    private static Object listGet2(List list, int index) {
        Linkage query = Linkage.cells.get(11);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeListGet());
                query = Linkage.keep(11, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(11, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        Object returnedValue;
    
        try {
            returnedValue = (Object) getTarget.invokeExact(list, index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    /**
     * Slot 12; the third independent list fetch used by onDefault.
     */
    private static List getMapList3() {
        Linkage query = Linkage.cells.get(12);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeMapList());
                query = Linkage.keep(12, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(12, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        List returnedValue;
    
        try {
            returnedValue = (List) getTarget.invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    /**
     * Slot 13. The call is a statement with no cast, so invokeExact expects a void return,
     * matching (APIPlayer, String)void.
     */
    private static void sendMessage(APIPlayer listGet, String text) {
        Linkage query = Linkage.cells.get(13);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeSendMessage());
                query = Linkage.keep(13, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(13, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
    
        try {
            getTarget.invokeExact(listGet, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType bootstrapTypeSendMessage() {
        Class<?>[] parameters = {APIPlayer.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 14; turns the finished builder into the outgoing text.
     */
    private static String builderToString(StringBuilder tempWork) {
        Linkage query = Linkage.cells.get(14);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeBuilderToString());
                query = Linkage.keep(14, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(14, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        String returnedValue;
    
        try {
            returnedValue = (String) getTarget.invokeExact(tempWork);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    private static MethodType bootstrapTypeBuilderToString() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 15. appendText2 to appendText6 repeat this body with slots 16 to 20, and each returns
     * the builder it was given, which lets onDefault nest the calls.
     */
    private static StringBuilder appendText1(StringBuilder vector, String listGet) {
        Linkage query = Linkage.cells.get(15);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeAppend());
                query = Linkage.keep(15, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(15, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        StringBuilder returnedValue;
    
        try {
            returnedValue = (StringBuilder) getTarget.invokeExact(vector, listGet);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    private static MethodType bootstrapTypeAppend() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 16; called second in onDefault's chain and adds constants[4], the last piece of the
     * text.
     */
    private static StringBuilder appendText2(StringBuilder vector, String listGet) {
        Linkage query = Linkage.cells.get(16);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeAppend());
                query = Linkage.keep(16, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(16, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        StringBuilder returnedValue;
    
        try {
            returnedValue = (StringBuilder) getTarget.invokeExact(vector, listGet);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    /**
     * Slot 17; adds the map id.
     */
    private static StringBuilder appendText3(StringBuilder vector, String listGet) {
        Linkage query = Linkage.cells.get(17);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeAppend());
                query = Linkage.keep(17, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(17, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        StringBuilder returnedValue;
    
        try {
            returnedValue = (StringBuilder) getTarget.invokeExact(vector, listGet);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    /**
     * Slot 18; adds constants[3].
     */
    private static StringBuilder appendText4(StringBuilder vector, String listGet) {
        Linkage query = Linkage.cells.get(18);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeAppend());
                query = Linkage.keep(18, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(18, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        StringBuilder returnedValue;
    
        try {
            returnedValue = (StringBuilder) getTarget.invokeExact(vector, listGet);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    /**
     * Slot 19; adds the map name.
     */
    private static StringBuilder appendText5(StringBuilder vector, String listGet) {
        Linkage query = Linkage.cells.get(19);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeAppend());
                query = Linkage.keep(19, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(19, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        StringBuilder returnedValue;
    
        try {
            returnedValue = (StringBuilder) getTarget.invokeExact(vector, listGet);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    /**
     * Slot 20; the innermost call in onDefault, so it runs first and adds constants[2] after the
     * player name.
     */
    private static StringBuilder appendText6(StringBuilder vector, String listGet) {
        Linkage query = Linkage.cells.get(20);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypeAppend());
                query = Linkage.keep(20, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(20, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        StringBuilder returnedValue;
    
        try {
            returnedValue = (StringBuilder) getTarget.invokeExact(vector, listGet);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    /**
     * Slot 21, the last of the 22 slots; its result is the first text put into the empty builder.
     */
    private static String getPlayerName(APIPlayer listGet) {
        Linkage query = Linkage.cells.get(21);
        Object queryResult;
    
        if (query == null) {
            try {
                queryResult = Linkage.site(MapCommand.bootstrapHandle(), MethodHandles.lookup(), "", MapCommand.bootstrapTypePlayerName());
                query = Linkage.keep(21, queryResult, null);
            } catch (LinkageError e) {
                query = Linkage.keep(21, null, e);
            }
        }
    
        MethodHandle getTarget = ((CallSite) query.get()).getTarget();
        String returnedValue;
    
        try {
            returnedValue = (String) getTarget.invokeExact(listGet);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    
        return returnedValue;
    }

    private static MethodType bootstrapTypePlayerName() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }


}
