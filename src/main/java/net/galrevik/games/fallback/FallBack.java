/*
 * Implements a game on top of Game whose calls to outside code are resolved at run time. load
 * passes the GameAPI to a helper that returns a MapAdapter, and passes that adapter with a strings
 * entry to a helper that returns a Map. It hands that Map to setMap, reads a Map back through
 * getMap and passes it to initMap. It then gives a new FallbackEventHandler to a ListenerProvider
 * reached from the CloudBasedCore. Each private static helper links once: bootstrap builds a
 * ConstantCallSite from a specs entry, and the site is cached in one Linkage.cells slot. specs is
 * copied from strings, which the decoders fill using the consts index table, so the static
 * initializer must build consts, then strings, then specs, before any helper runs.
 */
package net.galrevik.games.fallback;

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

public class FallBack extends Game {

    /**
     * Filled only by initStrings, with one decoder result per slot. A slot holds null when
     * decryptCipher or decryptDes caught an exception, so readers of that slot get null.
     */
    private static String[] strings;
    /**
     * Holds the index and size values that every other table and method reads. It must be filled
     * first: initStrings sizes its array from consts[22], and the decoders pass consts[3] as the
     * cipher mode.
     */
    private static int[] consts;
    public static FallBack instance;
    /**
     * Built once in the static block by listOf from three strings entries. The List instance is
     * whatever the linked call site returns.
     */
    public static final List<String> ALLOWED_COMMANDS;
    /**
     * Each entry is a spec string that bootstrap splits into an owner class name, a member name, a
     * type field and a kind field.
     */
    private static String[] specs;
    /**
     * Field types for getter and setter specs, chosen by the number in a spec's type field. Slot
     * consts[2] (1) is List and slot consts[0] is FallBack.
     */
    private static Class[] classes;

    @Override
    public void load(GameAPI gameAPI) {
        // Runs before the map steps below. setMap must also run before getMap, because getMap
        // reads back what was stored against this game.
        initGame(this);
        setMap(this, loadMap(getMapAdapter(gameAPI), strings[consts[0]]));
        // The int argument consts[0] is passed unboxed, because initMapType declares Integer.TYPE.
        initMap(getMap(this), consts[0]);
        // getCore takes no arguments and returns a CloudBasedCore, which is converted to a
        // BukkitCore. That BukkitCore's ListenerProvider gets a fresh FallbackEventHandler on
        // every load call.
        registerListener(getListenerProvider(getBukkitCore(getCore())), new FallbackEventHandler());
    }

    @Override
    public void unload() {
        unloadGame(null);
    }

    @Override
    public void register() {

    }

    public static FallBack getInstance() {
        // Does not read the instance field. It returns whatever the zero-argument FallBack target
        // linked in slot 20 returns.
        return resolveInstance();
    }

    /**
     * Builds the player directly with its constructor, without going through a call site.
     */
    public FallBackPlayer getNewGamePlayer_2(UUID uuid) {
        return new FallBackPlayer(uuid);
    }

    @Override
    public AbstractGamePlayer getNewGamePlayer(UUID uuid) {
        // Slot 7 shares createPlayerType, so the target takes (FallBack, UUID) and returns a
        // FallBackPlayer, which is widened to AbstractGamePlayer here.
        return findPlayerNew(this, uuid);
    }

    public FallBackPlayer getGamePlayer_2(UUID uuid) {
        // On a miss, the result of createPlayer is returned as is; whether it is also put into the
        // map depends on that target.
        if (!containsPlayer(getPlayerMap(), uuid))
            return createPlayer(this, uuid);
        // The read goes through slot 6, not slot 3. The cast throws ClassCastException if the
        // stored value is not a FallBackPlayer. A key mapped to null returns null, because
        // containsPlayer reported the key as present.
        return (FallBackPlayer) getMapValue(getPlayerMapAgain(), uuid);
    }

    @Override
    public AbstractGamePlayer getGamePlayer(UUID uuid) {
        // Slot 8, with the same (FallBack, UUID) to FallBackPlayer type as createPlayer.
        return findPlayer(this, uuid);
    }

    static {
        // initStrings must come after initConsts and before initSpecs, because specs copies
        // strings entries. All three must come before listOf, because bootstrap reads both specs
        // and strings[consts[4]].
        initConsts();
        initStrings();
        initSpecs();
        // Length is consts[1], the length of a three-space string, which is 3. It is filled at
        // consts[0], consts[2] (1) and consts[3] (2).
        String[] array1 = new String[consts[1]];
        array1[consts[0]] = strings[consts[2]];
        array1[consts[2]] = strings[consts[3]];
        array1[consts[3]] = strings[consts[1]];
        // Any throwable from linking or from the target escapes this static initializer, and
        // FallBack then fails to initialise.
        ALLOWED_COMMANDS = listOf(array1);
    }

    private static void initStrings() {
        // Sized consts[22]. Slots are assigned in a mixed index order, and each slot uses one of
        // the three decoders.
        strings = new String[consts[22]];
        strings[consts[0]] = decryptCipher("", "");
        strings[consts[2]] = decryptCipher("", "");
        strings[consts[3]] = decryptCipher("", "");
        strings[consts[1]] = decryptXor("", "");
        strings[consts[4]] = decryptDes("", "");
        strings[consts[5]] = decryptDes("", "");
        strings[consts[9]] = decryptCipher("", "");
        strings[consts[10]] = decryptDes("", "");
        strings[consts[8]] = decryptCipher("", "");
        strings[consts[13]] = decryptDes("", "");
        strings[consts[14]] = decryptDes("", "");
        strings[consts[15]] = decryptCipher("", "");
        strings[consts[16]] = decryptXor("", "");
        strings[consts[12]] = decryptCipher("", "");
        strings[consts[7]] = decryptXor("", "");
        strings[consts[11]] = decryptDes("", "");
        strings[consts[17]] = decryptXor("", "");
        strings[consts[6]] = decryptXor("", "");
        strings[consts[18]] = decryptXor("", "");
        strings[consts[19]] = decryptXor("", "");
        strings[consts[20]] = decryptCipher("", "");
        strings[consts[21]] = decryptCipher("", "");
    }

    // Base64-decodes the input and XORs it with the key characters
    private static String decryptXor(String encoded, String key) {
        // Base64-decodes the input, reads the bytes as UTF-8, then XORs each char with the key
        // char at pos modulo key length. For example, with a three-char key the fifth char (pos 4)
        // is XORed with keyChars[1].
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder ret = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int pos = 0;

        for (char c : encoded.toCharArray()) {
            char decrypted = (char) (c ^ keyChars[pos % keyChars.length]);
            ret.append(decrypted);
            pos++;
        }

        // XOR works on 16-bit chars, so the result can hold any char value, not only ASCII.
        return String.valueOf(ret);
    }


    private static String decryptCipher(String encoded, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            // The whole digest output becomes the secret key, so the key length is the digest's
            // output length.
            byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");

            Cipher cipher = Cipher.getInstance("");
            // consts[3] is the length of a two-space string, 2, which equals Cipher.DECRYPT_MODE.
            cipher.init(consts[3], secretKey);

            byte[] decryptedBytes = cipher.doFinal(
                    Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))
            );

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Errors are printed and null is returned, so a failed slot shows up later as a null
            // string rather than an exception here.
            e.printStackTrace();
            return null;
        }
    }

    private static void initConsts() {
        // 23 slots, matching the highest index used, consts[22]. In these expressions Java binds +
        // and - tighter than &, and & tighter than ^, so each sum is computed before it is XORed.
        consts = new int[23];
        // -" ".length() is -1, so XORing with it flips every bit of the left operand before the &.
        consts[0] = (0x49 ^ 0x79 ^ 63 + 53 - 111 + 122) & (0xdb ^ 0x8e ^ (0xb8 ^ 0xa2) ^ -" ".length());
        // Slots 1 to 3 come from string lengths: 3, 1 and 2.
        consts[1] = "   ".length();
        consts[2] = " ".length();
        consts[3] = "  ".length();
        // The two sums are computed first and then XORed; the - -56 adds 56.
        consts[4] = 61 + 12 - -56 + 58 ^ 14 + 131 - 90 + 136;
        consts[5] = 17 + 38 - -14 + 69 ^ 25 + 26 - -26 + 66;
        consts[6] = 0x7c ^ 0x46 ^ (0x98 ^ 0xb3);
        consts[7] = 197 + 171 - 236 + 72 ^ 132 + 96 - 172 + 138;
        consts[8] = 0x6b ^ 0x63;
        // & binds before ^, so the parenthesised pair is masked before being XORed with 6 ^ 0.
        consts[9] = 6 ^ 0 ^ (0xdb ^ 0x90) & ~(0x4e ^ 5);
        consts[10] = 0x81 ^ 0x86;
        consts[11] = 0x4a ^ 0x45;
        consts[12] = 73 + 35 - -2 + 39 ^ 110 + 8 - 59 + 93;
        consts[13] = 44 + 15 - -70 + 21 ^ 140 + 38 - 100 + 81;
        consts[14] = 0 ^ 0xa;
        consts[15] = 0xc8 ^ 0xc3;
        consts[16] = 0x41 ^ 0x4d;
        consts[17] = 0x36 ^ 0x26;
        consts[18] = 0x9b ^ 0x89;
        consts[19] = 0xa1 ^ 0xb2;
        consts[20] = 0x18 ^ 0xc;
        consts[21] = 0xc3 ^ 0x93 ^ (0x39 ^ 0x7c);
        consts[22] = 0 ^ 0x16;
    }

    private static void initSpecs() {
        // Sized consts[6]. Each spec slot copies a strings slot, so strings must already be
        // filled.
        specs = new String[consts[6]];
        specs[consts[7]] = strings[consts[5]];
        specs[consts[8]] = strings[consts[9]];
        specs[consts[0]] = strings[consts[10]];
        specs[consts[11]] = strings[consts[8]];
        specs[consts[12]] = strings[consts[13]];
        specs[consts[2]] = strings[consts[14]];
        specs[consts[10]] = strings[consts[15]];
        specs[consts[16]] = strings[consts[16]];
        specs[consts[5]] = strings[consts[12]];
        specs[consts[1]] = strings[consts[7]];
        specs[consts[13]] = strings[consts[11]];
        specs[consts[17]] = strings[consts[17]];
        specs[consts[15]] = strings[consts[6]];
        specs[consts[9]] = strings[consts[18]];
        specs[consts[3]] = strings[consts[19]];
        specs[consts[4]] = strings[consts[20]];
        specs[consts[14]] = strings[consts[21]];
        // Sized consts[3] (2). Only slots consts[2] (1) and consts[0] are filled here.
        classes = new Class[consts[3]];
        classes[consts[2]] = List.class;
        classes[consts[0]] = FallBack.class;
    }

    private static String decryptDes(String encoded, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] hash = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf truncates the hash to consts[8] bytes, or pads it with zero bytes if
            // the hash is shorter.
            byte[] desKey = Arrays.copyOf(hash, consts[8]);
            SecretKeySpec spec = new SecretKeySpec(desKey, "DES");
            // The bare "DES" name leaves mode and padding to the provider defaults.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(consts[3], spec);
            // The input is Base64 text, so it is decoded to raw cipher bytes before doFinal.
            byte[] decodedPassword = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedPassword = cipher.doFinal(decodedPassword);
            return new String(decryptedPassword, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Resolves a call site from the spec table: owner class, member name, kind and descriptor/type index
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The index is the call-site name parsed as an int. After the split on
            // strings[consts[4]], field consts[0] is the owner class name, field 1 is the member
            // name, field 2 is a method descriptor or a classes index, and field 3 is the kind.
            String[] array = specs[Integer.parseInt(index)].split(strings[consts[4]]);
            // Class.forName with one argument loads through FallBack's defining class loader.
            Class<?> class1 = Class.forName(array[consts[0]]);
            String s = array[consts[2]];
            MethodHandle methodHandle = null;
            // The kind field is read only by its length. Lengths up to 2 select methods: 2 is
            // virtual, 0 or 1 is static. Otherwise 3 is a getter, consts[4] a static getter,
            // consts[5] a setter, and anything else a static setter. For example, a two-char kind
            // with descriptor "(I)V" gives findVirtual.
            int b8 = array[consts[1]].length();
            if (b8 <= consts[3]) {
                // findVirtual prepends the receiver class to the handle's parameters, so a virtual
                // target's leading helper parameter, such as GameAPI in getMapAdapterType, is the
                // object it is called on.
                MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(array[consts[3]], FallBack.class.getClassLoader());
                if (b8 == consts[3]) {
                    methodHandle = lookup.findVirtual(class1, s, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(class1, s, fromMethodDescriptorString);
                }
            } else {
                // For field kinds, field 2 is an index into classes; for example, "1" selects
                // List.class as the field type.
                Class<?> class2 = classes[Integer.parseInt(array[consts[3]])];
                if (b8 == consts[1]) {
                    methodHandle = lookup.findGetter(class1, s, class2);
                } else {
                    if (b8 == consts[4]) {
                        methodHandle = lookup.findStaticGetter(class1, s, class2);
                    } else {
                        if (b8 == consts[5]) {
                            methodHandle = lookup.findSetter(class1, s, class2);
                        } else {
                            methodHandle = lookup.findStaticSetter(class1, s, class2);
                        }
                    }
                }
            }
            // A ConstantCallSite's target cannot change, so caching the site once per slot keeps
            // the same handle for the life of the class.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // Any failure, such as a parse or lookup error, is printed and null is returned.
            // Linkage.site then turns that null into a BootstrapMethodError wrapping a
            // ClassCastException.
            e.printStackTrace();
            return null;
        }
    }

    private static List listOf(Object[] elements) {
        // Slot 0 is linked on first use only. A LinkageError is cached as well, so later calls
        // rethrow that same error instead of retrying.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static call shape, Object[] in and a cast to List out, to
            // equal listOfType exactly. Linkage.site checks that the linked target has that type.
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(elements);
        }
        catch (Throwable thrown) {
            // Rethrows the target's throwable unchanged, including checked ones that this method
            // does not declare.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the bootstrap MethodHandle itself rather than a CallSite, so every other
        // slot depends on it linking.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(FallBack.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted by failure into the matching
                // LinkageError, so they can be cached and rethrown like the others.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must match the parameter list of bootstrap: Lookup, String name and MethodType.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType listOfType() {
        return MethodType.methodType(List.class, Object[].class);
    }

    /**
     * Slot 2, target type (HashMap, Object) to boolean. The boolean result is returned unboxed.
     */
    private static boolean containsPlayer(HashMap map, Object key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containsPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType containsPlayerType() {
        return MethodType.methodType(Boolean.TYPE, HashMap.class, Object.class);
    }

    /**
     * Slot 3, a zero-argument target returning a HashMap.
     */
    private static HashMap getPlayerMap() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getPlayerMapType() {
        return MethodType.methodType(HashMap.class);
    }

    /**
     * Slot 4. Its type is shared with slots 7 and 8, but each slot links and caches on its own.
     */
    private static FallBackPlayer createPlayer(FallBack game, UUID uuid) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (FallBackPlayer) ((CallSite) linked.get()).getTarget().invokeExact(game, uuid);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType createPlayerType() {
        return MethodType.methodType(FallBackPlayer.class, FallBack.class, UUID.class);
    }

    /**
     * Slot 5. The (Object) cast keeps the invokeExact return type equal to the Object in
     * getMapValueType.
     */
    private static Object getMapValue(HashMap map, Object uuid) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getMapValueType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, uuid);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getMapValueType() {
        return MethodType.methodType(Object.class, HashMap.class, Object.class);
    }

    /**
     * Slot 6 reuses getPlayerMapType but has its own cache slot, separate from slot 3.
     */
    private static HashMap getPlayerMapAgain() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 7, with the same type as createPlayer.
     */
    private static FallBackPlayer findPlayerNew(FallBack game, UUID uuid) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (FallBackPlayer) ((CallSite) linked.get()).getTarget().invokeExact(game, uuid);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 8, with the same type as createPlayer.
     */
    private static FallBackPlayer findPlayer(FallBack game, UUID uuid) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (FallBackPlayer) ((CallSite) linked.get()).getTarget().invokeExact(game, uuid);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 9, with type (FallBack) to void, shared with initGame.
     */
    private static void unloadGame(FallBack game) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidGameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(game);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType voidGameType() {
        return MethodType.methodType(Void.TYPE, FallBack.class);
    }

    /**
     * Slot 10, with the same void type as unloadGame.
     */
    private static void initGame(FallBack game) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidGameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(game);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 11, with type (FallBack, Map) to void.
     */
    private static void setMap(FallBack game, Map map) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(game, map);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setMapType() {
        return MethodType.methodType(Void.TYPE, FallBack.class, Map.class);
    }

    /**
     * Slot 12. The String argument in load is strings[consts[0]], so a null decoder result reaches
     * this target as null.
     */
    private static Map loadMap(MapAdapter adapter, String name) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", loadMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(adapter, name);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType loadMapType() {
        return MethodType.methodType(Map.class, MapAdapter.class, String.class);
    }

    /**
     * Slot 13, with type (GameAPI) to MapAdapter.
     */
    private static MapAdapter getMapAdapter(GameAPI gameAPI) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getMapAdapterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (MapAdapter) ((CallSite) linked.get()).getTarget().invokeExact(gameAPI);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getMapAdapterType() {
        return MethodType.methodType(MapAdapter.class, GameAPI.class);
    }

    /**
     * Slot 14, with type (Map, int) to void.
     */
    private static void initMap(Map map, int value) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", initMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(map, value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType initMapType() {
        return MethodType.methodType(Void.TYPE, Map.class, Integer.TYPE);
    }

    /**
     * Slot 15, with type (FallBack) to Map.
     */
    private static Map getMap(FallBack game) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(game);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getMapType() {
        return MethodType.methodType(Map.class, FallBack.class);
    }

    /**
     * Slot 16, with type (ListenerProvider, BukkitHandler) to void.
     */
    private static void registerListener(ListenerProvider provider, BukkitHandler handler) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerListenerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(provider, handler);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType registerListenerType() {
        return MethodType.methodType(Void.TYPE, ListenerProvider.class, BukkitHandler.class);
    }

    /**
     * Slot 17, with type (BukkitCore) to ListenerProvider.
     */
    private static ListenerProvider getListenerProvider(BukkitCore core) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getListenerProviderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(core);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getListenerProviderType() {
        return MethodType.methodType(ListenerProvider.class, BukkitCore.class);
    }

    /**
     * Slot 18, with type (CloudBasedCore) to BukkitCore.
     */
    private static BukkitCore getBukkitCore(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getBukkitCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getBukkitCoreType() {
        return MethodType.methodType(BukkitCore.class, CloudBasedCore.class);
    }

    /**
     * Slot 19, a zero-argument target returning CloudBasedCore.
     */
    private static CloudBasedCore getCore() {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getCoreType() {
        return MethodType.methodType(CloudBasedCore.class);
    }

    /**
     * Slot 20, the last index that fits in cells.
     */
    private static FallBack resolveInstance() {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolveInstanceType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (FallBack) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType resolveInstanceType() {
        return MethodType.methodType(FallBack.class);
    }

    // Caches each resolved call site (or its linkage error) once per slot
    private static final class Linkage {
        /**
         * Holds 21 slots, one per helper index 0 to 20. A new helper needs a new index and a
         * larger array, or get throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<>(21);
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only installs into an empty slot, and the slot is then re-read. For
         * example, if two threads link slot 4 at once, both return the first Linkage stored and
         * the other one is dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            Linkage created = new Linkage(value, error);
            cells.compareAndSet(cell, null, created);
            return Linkage.cells.get(cell);
        }

        /**
         * A cached error is thrown on every call, so a slot that failed once stays failed.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are lookup, name and expected MethodType, in bootstrap's parameter
                // order; arguments[2] is that MethodType.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target must have exactly the helper's type, or the later invokeExact would
                // fail. A mismatch raises WrongMethodTypeException, which is wrapped below.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is. Otherwise the default
            // IncompatibleClassChangeError is replaced by the subtype matching the exception's
            // class; for example, NoSuchMethodException("x") becomes NoSuchMethodError("x").
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            // The cause is the exception's own cause when present, otherwise the exception itself,
            // so the original trace is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at each call, so checked throwables are rethrown
         * without being declared. The RuntimeException return type lets callers write throw
         * pass(...) so the compiler treats the branch as ended.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
