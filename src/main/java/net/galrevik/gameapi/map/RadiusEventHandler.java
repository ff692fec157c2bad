/*
 * Keeps players near a map's center: on each block break or place it reads the handler's Map, and
 * when the Map yields a World and a center Location in the block's world, it measures the player's
 * distance to that center with the player's Y set to 0.0. At or past the Map's int radius it
 * teleports the player to the center and sends a message made of the player's name plus a stored
 * suffix. Each outside call goes through a private static wrapper that links a CallSite through
 * bootstrap on first use and caches it, or its LinkageError, in one Linkage cell. The static
 * initializer must fill intConstants, then decodedStrings, then stringRefs, because each step
 * reads the one before.
 */
package net.galrevik.gameapi.map;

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

import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Two handlers differ only by map. equals, hashCode, toString and getMap each read it through
 * their own linked call sites rather than touching the field directly.
 */
public class RadiusEventHandler extends BukkitHandler {

    /**
     * Slots intConstants[0] and [1] are the break and place message suffixes, [4] and [5] the
     * toString prefix and suffix, and [6] the separator bootstrap splits descriptors on. The other
     * slots are copied into stringRefs. A slot whose decoder failed holds null.
     */
    private static String[] decodedStrings;
    /**
     * Every index and small constant the class uses is read from here, so this array must be
     * filled before any other static step or method runs.
     */
    private static int[] intConstants;
    /**
     * Call-site descriptors, indexed by the number bootstrap parses from its name argument. Each
     * splits into a class, a member name, a descriptor or classRefs index, and a kind whose length
     * picks the lookup.
     */
    private static String[] stringRefs;
    /**
     * Field types that field-kind descriptors refer to by index into this array.
     */
    private static Class[] classRefs;
    /**
     * Final and assigned only in the constructor, so equality, hash and text always use the Map
     * given at construction.
     */
    public final Map map;

    static {
        // The order matters: initDecodedStrings indexes through intConstants and initStringRefs
        // copies from decodedStrings. Reordering these calls would read a null array and fail
        // class initialization.
        initIntConstants();
        initDecodedStrings();
        initStringRefs();
    }

    @Override
    public int hashCode() {
        // intConstants[1] is the length of a one-space string, so 1, and the result is 1 * prime +
        // hash, that is prime + hash. With a map hash of h the method returns prime + h.
        int prime = intConstants[2];
        int result = intConstants[1];
        // Reads the map through call-site cell 0 rather than the field.
        Object mapValue = hashCodeMap(this);
        int hash;
        // A null map contributes the fixed intConstants[3] instead of a hash, so every handler
        // built with no map hashes alike.
        if (mapValue == null) {
            hash = intConstants[3];
        } else {
            // Only reached with a non-null value, so the linked (Object) -> int target never sees
            // null from here.
            hash = hashCodeOf(mapValue);
        }
        result = result * prime + hash;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Identity returns intConstants[1] != 0, which is true because that entry is 1.
        if (o == this) {
            return intConstants[1] != 0;
        } else if (!(o instanceof RadiusEventHandler)) {
            // Each rejecting branch returns the same expression intConstants[0] != 0, so changing
            // that entry changes all of them together.
            return intConstants[0] != 0;
        } else {
            RadiusEventHandler other = (RadiusEventHandler) o;
            // The linked call takes the other handler first and this one second, which lets the
            // other object's side decide whether it accepts this handler.
            if (!equalsCanEqual(other, this)) {
                return intConstants[0] != 0;
            } else {
                Object this$map = equalsThisMap(this);
                Object other$map = equalsOtherMap(other);
                // Two null maps count as equal, and a null map never equals a non-null one.
                if (this$map == null) {
                    if (other$map != null) {
                        return intConstants[0] != 0;
                    }
                } else if (!equalsMaps(this$map, other$map)) {
                    return intConstants[0] != 0;
                }

                return intConstants[1] != 0;
            }
        }
    }

    /**
     * Goes through call-site cell 36 instead of returning the public field directly.
     */
    public Map getMap() {
        return getMapField(this);
    }

    /**
     * No null check is made on map. The handlers only test the World and center the map yields,
     * not the map itself.
     */
    public RadiusEventHandler(Map map) {
        this.map = map;
    }

    /**
     * Fills all 31 slots from constant expressions. Entries 1, 4 and 5 are the lengths of one-,
     * two- and three-space strings, so 1, 2 and 3. These serve below as small indexes such as
     * args[2] and as Cipher mode 2.
     */
    private static void initIntConstants() {
        intConstants = new int[31];
        intConstants[0] = (0xd3 ^ 0x93) & ~(0xe9 ^ 0xa9);
        intConstants[1] = " ".length();
        intConstants[2] = 0x6a ^ 0x1e ^ (0xf ^ 0x40);
        intConstants[3] = 0x6e ^ 0x45;
        // intConstants[4] is 2, which decryptDes and decryptDesDefault pass to Cipher.init as
        // Cipher.DECRYPT_MODE, and bootstrap uses as the virtual-method kind length.
        intConstants[4] = "  ".length();
        intConstants[5] = "   ".length();
        intConstants[6] = 51 + 45 - 53 + 120 ^ 156 + 59 - 156 + 108;
        intConstants[7] = 0x38 ^ 0x2a ^ (0xae ^ 0xb9);
        intConstants[8] = 0x3e ^ 4 ^ (0x3f ^ 0x12);
        intConstants[9] = 29 + 84 - 25 + 127 ^ 138 + 38 - 144 + 165;
        intConstants[10] = 0x96 ^ 0x86;
        intConstants[11] = 0x2a ^ 0x2c;
        intConstants[12] = 0x66 ^ 0x61;
        intConstants[13] = 0x68 ^ 0x4d ^ (0x10 ^ 0x3d);
        intConstants[14] = 0xee ^ 0xb6 ^ (0xe7 ^ 0xb1);
        intConstants[15] = 82 + 28 - 53 + 79 ^ 114 + 81 - 183 + 117;
        intConstants[16] = 0x1b ^ 8;
        intConstants[17] = 0xa ^ 0;
        intConstants[18] = 10 + 42 - -3 + 88 ^ 60 + 128 - 83 + 25;
        intConstants[19] = 0xa5 ^ 0xae;
        intConstants[20] = 0x92 ^ 0x9e;
        intConstants[21] = 0x63 ^ 0x24 ^ (0x21 ^ 0x77);
        intConstants[22] = 0x4b ^ 0x1b ^ (0xeb ^ 0xb4);
        intConstants[23] = 3 ^ 0x15;
        intConstants[24] = 0x62 ^ 0x76;
        intConstants[25] = 0x2b ^ 0x3e;
        intConstants[26] = 0x10 ^ 8;
        intConstants[27] = 0x69 ^ 0x3c ^ (0x56 ^ 0x1a);
        intConstants[28] = 0xf2 ^ 0xc0 ^ (0xae ^ 0x86);
        intConstants[29] = 37 + 9 - 31 + 140 ^ 90 + 102 - 163 + 99;
        intConstants[30] = 0x37 ^ 0x23 ^ (0x6a ^ 0x62);
    }

    /**
     * Base64-decodes the input into UTF-8 text, then XORs each char with a key char chosen by
     * position modulo the key length, so the key repeats along the text.
     */
    private static String decodeXor(String obfuscated, String xorKey) {
        // Reassigning the parameter swaps the Base64 form for its decoded text. Both directions
        // use UTF-8, so any non-ASCII content must have been encoded the same way.
        obfuscated = new String(Base64.getDecoder().decode(obfuscated.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] xorKeys = xorKey.toCharArray();
        // keyIndex and i start from the same entry and step together, so keyIndex always equals i.
        // With a three-char key, the char at index 7 is XORed with key char 7 % 3 = 1.
        int keyIndex = intConstants[0];
        char[] chars = obfuscated.toCharArray();
        int length = chars.length;
        int i = intConstants[0];

        while (i < length) {
            char obfChar = chars[i];
            builder.append((char) (obfChar ^ xorKeys[keyIndex % xorKeys.length]));
            keyIndex++;
            i++;
        }

        return String.valueOf(builder);
    }

    /**
     * Derives the key by hashing the key text and keeping the first intConstants[13] bytes of the
     * digest; Arrays.copyOf pads with zero bytes if the digest is shorter. It then decrypts the
     * Base64 ciphertext and reads the plaintext as UTF-8.
     */
    private static String decryptDes(String obfuscated, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            byte[] keyBytes = Arrays.copyOf(digest, intConstants[13]);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[4], keySpec);
            byte[] cryptedBytes = Base64.getDecoder().decode(obfuscated.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(cryptedBytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptDes, except the whole digest, untruncated, becomes the key bytes. A
     * failure likewise prints and returns null.
     */
    private static String decryptDesDefault(String obfuscated, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            byte[] keyBytes = digest;
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[4], keySpec);
            byte[] cryptedBytes = Base64.getDecoder().decode(obfuscated.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(cryptedBytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each assigned slot gets exactly one decoder call, and a decoder's null result is stored as
     * is. That null only shows up later, when the slot is read as a message part, a toString part,
     * the bootstrap separator or a stringRefs entry.
     */
    private static void initDecodedStrings() {
        decodedStrings = new String[intConstants[30]];
        decodedStrings[intConstants[0]] = decodeXor("", "");
        decodedStrings[intConstants[1]] = decryptDes("", "");
        decodedStrings[intConstants[4]] = decryptDes("", "");
        decodedStrings[intConstants[5]] = decryptDesDefault("", "");
        decodedStrings[intConstants[6]] = decryptDesDefault("", "");
        decodedStrings[intConstants[7]] = decodeXor("", "");
        decodedStrings[intConstants[11]] = decryptDesDefault("", "");
        decodedStrings[intConstants[12]] = decodeXor("", "");
        decodedStrings[intConstants[13]] = decryptDes("", "");
        decodedStrings[intConstants[15]] = decodeXor("", "");
        decodedStrings[intConstants[17]] = decryptDes("", "");
        decodedStrings[intConstants[19]] = decryptDesDefault("", "");
        decodedStrings[intConstants[20]] = decryptDesDefault("", "");
        decodedStrings[intConstants[18]] = decodeXor("", "");
        decodedStrings[intConstants[14]] = decryptDes("", "");
        decodedStrings[intConstants[22]] = decryptDes("", "");
        decodedStrings[intConstants[10]] = decryptDes("", "");
        decodedStrings[intConstants[21]] = decodeXor("", "");
        decodedStrings[intConstants[9]] = decodeXor("", "");
        decodedStrings[intConstants[16]] = decryptDesDefault("", "");
        decodedStrings[intConstants[24]] = decryptDesDefault("", "");
        decodedStrings[intConstants[25]] = decryptDes("", "");
        decodedStrings[intConstants[23]] = decodeXor("", "");
        decodedStrings[intConstants[8]] = decryptDes("", "");
        decodedStrings[intConstants[26]] = decryptDesDefault("", "");
        decodedStrings[intConstants[27]] = decryptDes("", "");
        decodedStrings[intConstants[28]] = decryptDesDefault("", "");
        decodedStrings[intConstants[29]] = decryptDes("", "");
    }

    /**
     * Copies decoded descriptors into their call-site positions, with source and target indexes
     * differing per entry. stringRefs[intConstants[12]] takes decodedStrings[intConstants[12]],
     * but stringRefs[intConstants[9]] takes decodedStrings[intConstants[7]], so stringRefs[k] is
     * not in general decodedStrings[k].
     */
    private static void initStringRefs() {
        stringRefs = new String[intConstants[8]];
        stringRefs[intConstants[9]] = decodedStrings[intConstants[7]];
        stringRefs[intConstants[10]] = decodedStrings[intConstants[11]];
        stringRefs[intConstants[12]] = decodedStrings[intConstants[12]];
        stringRefs[intConstants[5]] = decodedStrings[intConstants[13]];
        stringRefs[intConstants[14]] = decodedStrings[intConstants[15]];
        stringRefs[intConstants[16]] = decodedStrings[intConstants[17]];
        stringRefs[intConstants[18]] = decodedStrings[intConstants[19]];
        stringRefs[intConstants[11]] = decodedStrings[intConstants[20]];
        stringRefs[intConstants[13]] = decodedStrings[intConstants[18]];
        stringRefs[intConstants[0]] = decodedStrings[intConstants[14]];
        stringRefs[intConstants[21]] = decodedStrings[intConstants[22]];
        stringRefs[intConstants[17]] = decodedStrings[intConstants[10]];
        stringRefs[intConstants[15]] = decodedStrings[intConstants[21]];
        stringRefs[intConstants[23]] = decodedStrings[intConstants[9]];
        stringRefs[intConstants[1]] = decodedStrings[intConstants[16]];
        stringRefs[intConstants[22]] = decodedStrings[intConstants[24]];
        stringRefs[intConstants[4]] = decodedStrings[intConstants[25]];
        stringRefs[intConstants[7]] = decodedStrings[intConstants[23]];
        stringRefs[intConstants[20]] = decodedStrings[intConstants[8]];
        stringRefs[intConstants[24]] = decodedStrings[intConstants[26]];
        stringRefs[intConstants[19]] = decodedStrings[intConstants[27]];
        stringRefs[intConstants[25]] = decodedStrings[intConstants[28]];
        stringRefs[intConstants[6]] = decodedStrings[intConstants[29]];
        // classRefs is sized intConstants[1], so it has one slot, and that slot holds Map.class
        // for field descriptors.
        classRefs = new Class[intConstants[1]];
        classRefs[intConstants[0]] = Map.class;
    }

    // Resolves a call site from its encoded "class, name, descriptor/field type, kind" entry.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // Any failure below returns null instead of throwing. Linkage.site then rejects the null
        // with a ClassCastException that becomes a BootstrapMethodError, so the site's cell stores
        // a LinkageError.
        try {
            // siteIndex is the name string a wrapper passes, parsed as a decimal index into
            // stringRefs. String.split treats the separator as a regular expression.
            String[] args = stringRefs[Integer.parseInt(siteIndex)].split(decodedStrings[intConstants[6]]);
            Class calledClass = Class.forName(args[intConstants[0]]);
            String calledName = args[intConstants[1]];
            MethodHandle methodHandle = null;
            // The kind is encoded as the length of the fourth part. Lengths up to 2 are methods
            // and longer ones are fields; for example, a length-3 kind becomes an instance getter.
            int type = args[intConstants[5]].length();
            if (type <= intConstants[4]) {
                // Descriptor types resolve through this class's loader, so every type named in a
                // descriptor must be visible to that loader.
                MethodType signature = MethodType.fromMethodDescriptorString(args[intConstants[4]], RadiusEventHandler.class.getClassLoader());
                // Length exactly 2 is a virtual method, and any shorter length is a static method.
                if (type == intConstants[4]) {
                    methodHandle = lookup.findVirtual(calledClass, calledName, signature);
                } else {
                    methodHandle = lookup.findStatic(calledClass, calledName, signature);
                }

            } else {
                // For fields the third part is not a descriptor but a decimal index into
                // classRefs.
                Class fieldType = classRefs[Integer.parseInt(args[intConstants[4]])];
                if (type == intConstants[5]) {
                    methodHandle = lookup.findGetter(calledClass, calledName, fieldType);
                } else if (type == intConstants[6]) {
                    methodHandle = lookup.findStaticGetter(calledClass, calledName, fieldType);
                } else if (type == intConstants[7]) {
                    methodHandle = lookup.findSetter(calledClass, calledName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(calledClass, calledName, fieldType);
                }
            }

            // A ConstantCallSite fixes its target, so each site resolves once, and the wrapper
            // also caches the site object itself.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Accepts any RadiusEventHandler, subclasses included. equals consults this through the other
     * object's linked call.
     */
    public boolean canEqual(final Object other) {
        return other instanceof RadiusEventHandler;
    }

    /**
     * Runs the radius check for a broken block: the player check, a World and a center on the map,
     * and matching world names must all pass before distance is compared with radius. Each step
     * reads the map and center through its own call-site cell.
     */
    @Override
    public void onBlockBreak(final BukkitAPIPlayer player, final Block block, final BlockBreakEvent event) {
        Location location;
        // Only the break path has this player check; a false answer skips everything else.
        if (!breakIsValidPlayer(player)) {
            return;
        }
        // With no World on the map the handler does nothing, so an unset map never moves anyone.
        if (breakMapWorld(breakMapForWorld(this)) == null) {
            return;
        }
        // Likewise a map without a center Location leaves the event alone.
        if (breakCenter(breakMapForCenter(this)) == null) {
            return;
        }
        // Compares names, not World objects: the block's World name against the center Location's
        // World name, so events in other worlds are ignored.
        if (!breakWorldNamesEqual(breakBlockWorldName(breakBlockWorld(block)), breakCenterWorldName(breakCenterWorld(breakCenterForWorld(breakMapForCenterWorld(this)))))) {
            return;
        }
        // The player's Location is fetched afresh for each event through the unwrapped Player.
        location = breakPlayerLocation(breakPlayer(player));
        // Replacing the player's Y with 0.0 means two positions with the same X and Z but
        // different heights measure the same distance to the center.
        breakSetY(location, 0.0);
        // Strictly less than, with the int radius widened to double. With radius 50, a distance of
        // 49.9 returns here, while exactly 50.0 falls through to the teleport.
        if (breakDistance(breakCenterForDistance(breakMapForDistance(this)), location) < breakRadius(breakMapForRadius(this))) {
            return;
        }
        // The destination is the center Location as the map returns it. The boolean result is
        // dropped, so the message below is sent whatever it is.
        breakTeleport(breakPlayerForTeleport(player), breakCenterForTeleport(breakMapForTeleport(this)));
        // The message is the player's name followed by decodedStrings[intConstants[0]], built on a
        // new StringBuilder through three nested linked calls and then converted to text.
        breakSendMessage(player, breakMessageToString(breakAppendSuffix(breakAppendName(new StringBuilder(), breakPlayerName(player)), decodedStrings[intConstants[0]])));
    }

    /**
     * The same checks as onBlockBreak without the player check. Each step links through its own
     * cell, 42 to 69, so place events link separately from break events even where the types
     * match.
     */
    @Override
    public void onBlockPlace(final BukkitAPIPlayer player, final Block block, final BlockPlaceEvent event) {
        Location location;
        if (placeMapWorld(placeMapForWorld(this)) == null) {
            return;
        }
        if (placeCenter(placeMapForCenter(this)) == null) {
            return;
        }
        if (!placeWorldNamesEqual(placeBlockWorldName(placeBlockWorld(block)), placeCenterWorldName(placeCenterWorld(placeCenterForWorld(placeMapForCenterWorld(this)))))) {
            return;
        }
        location = placePlayerLocation(placePlayer(player));
        placeSetY(location, 0.0);
        if (placeDistance(placeCenterForDistance(placeMapForDistance(this)), location) < placeRadius(placeMapForRadius(this))) {
            return;
        }
        placeTeleport(placePlayerForTeleport(player), placeCenterForTeleport(placeMapForTeleport(this)));
        // Uses decodedStrings[intConstants[1]], so the place message suffix is a separate entry
        // from the break one.
        placeSendMessage(player, placeMessageToString(placeAppendSuffix(placeAppendName(new StringBuilder(), placePlayerName(player)), decodedStrings[intConstants[1]])));
    }

    /**
     * Produces prefix, map, suffix: decodedStrings[intConstants[4]], then the map appended as an
     * Object, then decodedStrings[intConstants[5]]. These run in the order of cells 40, 41, 39, 38
     * and finally 37.
     */
    @Override
    public String toString() {
        return toStringResult(toStringAppendSuffix(toStringAppendMap(toStringAppendPrefix(new StringBuilder(), decodedStrings[intConstants[4]]), toStringMap(this)), decodedStrings[intConstants[5]]));
    }

    /**
     * Each wrapper has this shape: read its cell, and if it is empty, link by invoking bootstrap
     * with the lookup, a name and the exact MethodType, store the site or the LinkageError with
     * keep, then invokeExact the target. invokeExact needs the casts and argument types to match
     * the signature exactly, which Linkage.site already checked. Changing one side alone therefore
     * fails with WrongMethodTypeException.
     */
    private static Map hashCodeMap(RadiusEventHandler handler) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // If two threads link at once, keep stores only the first result and both return
                // it, so every caller uses one site.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            } catch (LinkageError error) {
                // A LinkageError is stored, not retried, so every later call rethrows the same
                // error through get.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked or not, without wrapping it. The
            // throw keyword only satisfies the compiler, since pass never returns.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up this class's static bootstrap method once and caches the handle in cell 1. Every
     * wrapper calls this before linking, so a failure here is stored and rethrown to each site not
     * yet linked.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(RadiusEventHandler.class, "", signature0()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError, so cell 1
                // only ever holds that kind of failure.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * The bootstrap method's type, (Lookup, String, MethodType) returning CallSite. It must match
     * bootstrap's parameters exactly for findStatic to find it; declared exceptions do not count
     * toward the type.
     */
    private static MethodType signature0() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * (RadiusEventHandler) -> Map, shared by every wrapper that reads a handler's map: cells 0, 5,
     * 12, 14, 20, 22, 26, 33, 34, 36, 41, 43, 50, 52, 58, 60 and 64.
     */
    private static MethodType signature1() {
        return MethodType.methodType(Map.class, new Class[]{RadiusEventHandler.class});
    }

    /**
     * Cell 2, (Object) -> int. hashCode only calls it with a non-null map and substitutes
     * intConstants[3] for null.
     */
    private static int hashCodeOf(Object value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature2() {
        return MethodType.methodType(Integer.TYPE, new Class[]{Object.class});
    }

    /**
     * Cell 3. Only the break path calls this (BukkitAPIPlayer) -> boolean check, and onBlockBreak
     * stops when it answers false.
     */
    private static boolean breakIsValidPlayer(BukkitAPIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature3() {
        return MethodType.methodType(Boolean.TYPE, new Class[]{BukkitAPIPlayer.class});
    }

    /**
     * Cell 4, (Map) -> World. The result is only null-tested and never kept; the world compared
     * later comes from the center Location instead.
     */
    private static World breakMapWorld(Map map) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (World) ((CallSite) linked.get()).getTarget().invokeExact(map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by breakMapWorld and placeMapWorld, cells 4 and 42.
     */
    private static MethodType signature4() {
        return MethodType.methodType(World.class, new Class[]{Map.class});
    }

    /**
     * Cell 5 supplies the map this null test reads. Each break step reads the map through its own
     * cell rather than reusing one value, up to six reads per event that reaches the teleport.
     */
    private static Map breakMapForWorld(RadiusEventHandler handler) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6, (String, Object) -> boolean, taking the block's world name first and the center's
     * world name second. A false result ends the handler.
     */
    private static boolean breakWorldNamesEqual(String text, Object value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the two world-name comparisons, cells 6 and 44.
     */
    private static MethodType signature5() {
        return MethodType.methodType(Boolean.TYPE, new Class[]{String.class, Object.class});
    }

    /**
     * Cell 7, the name of the broken block's World.
     */
    private static String breakBlockWorldName(World world) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(world);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (World) -> String, linked four times, as cells 7, 9, 45 and 47, one per side of each
     * world-name comparison.
     */
    private static MethodType signature6() {
        return MethodType.methodType(String.class, new Class[]{World.class});
    }

    /**
     * Cell 8, (Block) -> World, the first step on the block side of the name comparison.
     */
    private static World breakBlockWorld(Block block) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (World) ((CallSite) linked.get()).getTarget().invokeExact(block);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature7() {
        return MethodType.methodType(World.class, new Class[]{Block.class});
    }

    /**
     * Cell 9, the same type as cell 7 but linked separately, giving the center side of the name
     * comparison.
     */
    private static String breakCenterWorldName(World world) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(world);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10, (Location) -> World, applied to the center Location that cell 11 returns.
     */
    private static World breakCenterWorld(Location location) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (World) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature8() {
        return MethodType.methodType(World.class, new Class[]{Location.class});
    }

    /**
     * Cell 11, the center used for the world check. signature9 links every center read: cells 11,
     * 13, 19, 25, 49, 51, 57 and 63.
     */
    private static Location breakCenterForWorld(Map map) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature9() {
        return MethodType.methodType(Location.class, new Class[]{Map.class});
    }

    /**
     * Cell 12 feeds cell 11, so the world check uses its own read of the map.
     */
    private static Map breakMapForCenterWorld(RadiusEventHandler handler) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13. This Location is only null-tested; the world, distance and teleport steps each read
     * the center again.
     */
    private static Location breakCenter(Map map) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14, the map for the center null test.
     */
    private static Map breakMapForCenter(RadiusEventHandler handler) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15, (Player) -> Location. The Location returned is the one whose Y breakSetY then sets
     * to 0.0.
     */
    private static Location breakPlayerLocation(Player player) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 15 and 53.
     */
    private static MethodType signature10() {
        return MethodType.methodType(Location.class, new Class[]{Player.class});
    }

    /**
     * Cell 16, (BukkitAPIPlayer) -> Player. signature11 also links cells 24, 54 and 62, so the
     * wrapped player is unwrapped separately for locating and for teleporting.
     */
    private static Player breakPlayer(BukkitAPIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature11() {
        return MethodType.methodType(Player.class, new Class[]{BukkitAPIPlayer.class});
    }

    /**
     * Cell 17, (Location, double) -> void. The target returns void, so the invokeExact call
     * carries no cast, which is what makes its call type match signature12.
     */
    private static void breakSetY(Location location, double y) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(location, y);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature12() {
        return MethodType.methodType(Void.TYPE, new Class[]{Location.class, Double.TYPE});
    }

    /**
     * Cell 18, taking the center as the first argument and the flattened player Location as the
     * second.
     */
    private static double breakDistance(Location first, Location second) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature13() {
        return MethodType.methodType(Double.TYPE, new Class[]{Location.class, Location.class});
    }

    /**
     * Cell 19, the center for the distance measure.
     */
    private static Location breakCenterForDistance(Map map) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20, the map read for the distance center.
     */
    private static Map breakMapForDistance(RadiusEventHandler handler) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21, (Map) -> int. The int is widened to double for the comparison, so a radius of 50
     * behaves as 50.0.
     */
    private static int breakRadius(Map map) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature14() {
        return MethodType.methodType(Integer.TYPE, new Class[]{Map.class});
    }

    /**
     * Cell 22, the map read for the radius.
     */
    private static Map breakMapForRadius(RadiusEventHandler handler) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23, (Player, Location) -> boolean; onBlockBreak discards the boolean.
     */
    private static boolean breakTeleport(Player player, Location location) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player, location);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 23 and 61.
     */
    private static MethodType signature15() {
        return MethodType.methodType(Boolean.TYPE, new Class[]{Player.class, Location.class});
    }

    /**
     * Cell 24 unwraps the player again for the teleport, separately from cell 16.
     */
    private static Player breakPlayerForTeleport(BukkitAPIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25. The destination is the center as the map returns it, so it keeps the center's own
     * Y, not the flattened player Y.
     */
    private static Location breakCenterForTeleport(Map map) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26, the map read for the teleport destination.
     */
    private static Map breakMapForTeleport(RadiusEventHandler handler) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27, taking the wrapped player and the finished text. The target is void, so invokeExact
     * carries no cast.
     */
    private static void breakSendMessage(BukkitAPIPlayer apiPlayer, String text) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 27 and 65.
     */
    private static MethodType signature16() {
        return MethodType.methodType(Void.TYPE, new Class[]{BukkitAPIPlayer.class, String.class});
    }

    /**
     * Cell 28, the final step of the break message chain. signature17 also links toStringResult
     * and placeMessageToString, cells 37 and 66.
     */
    private static String breakMessageToString(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature17() {
        return MethodType.methodType(String.class, new Class[]{StringBuilder.class});
    }

    /**
     * Cell 29 appends the suffix to the builder the name append returned, so the name always comes
     * first.
     */
    private static StringBuilder breakAppendSuffix(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (StringBuilder, String) -> StringBuilder for cells 29, 30, 38, 40, 67 and 68. Returning the
     * builder lets the appends nest.
     */
    private static MethodType signature18() {
        return MethodType.methodType(StringBuilder.class, new Class[]{StringBuilder.class, String.class});
    }

    /**
     * Cell 30, the first append, made onto a new empty builder.
     */
    private static StringBuilder breakAppendName(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31, (BukkitAPIPlayer) -> String, read from the wrapped player rather than the unwrapped
     * Player.
     */
    private static String breakPlayerName(BukkitAPIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 31 and 69.
     */
    private static MethodType signature19() {
        return MethodType.methodType(String.class, new Class[]{BukkitAPIPlayer.class});
    }

    /**
     * Cell 32. equals passes the other handler first and itself second.
     */
    private static boolean equalsCanEqual(RadiusEventHandler handler, Object value) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(handler, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature20() {
        return MethodType.methodType(Boolean.TYPE, new Class[]{RadiusEventHandler.class, Object.class});
    }

    /**
     * Cell 33, the map of the handler on which equals was called.
     */
    private static Map equalsThisMap(RadiusEventHandler handler) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34, the same type as cell 33 but linked separately, reading the compared handler's map.
     */
    private static Map equalsOtherMap(RadiusEventHandler handler) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35, (Object, Object) -> boolean. equals only reaches it with a non-null first argument.
     */
    private static boolean equalsMaps(Object first, Object second) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature21()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature21() {
        return MethodType.methodType(Boolean.TYPE, new Class[]{Object.class, Object.class});
    }

    /**
     * Cell 36, the only path getMap uses.
     */
    private static Map getMapField(RadiusEventHandler handler) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 37, the last step of toString, turning the builder into text.
     */
    private static String toStringResult(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 38 appends decodedStrings[intConstants[5]] after the map.
     */
    private static StringBuilder toStringAppendSuffix(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 39, the only site typed by signature22, taking the map as an Object.
     */
    private static StringBuilder toStringAppendMap(StringBuilder builder, Object value) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature22() {
        return MethodType.methodType(StringBuilder.class, new Class[]{StringBuilder.class, Object.class});
    }

    /**
     * Cell 40, the first append in toString, made onto a new builder.
     */
    private static StringBuilder toStringAppendPrefix(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 41, the map that toString appends.
     */
    private static Map toStringMap(RadiusEventHandler handler) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42, the place-side twin of cell 4, and likewise only null-tested.
     */
    private static World placeMapWorld(Map map) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (World) ((CallSite) linked.get()).getTarget().invokeExact(map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 43. Like the break path, the place path reads the map separately for each step, up to
     * six times per event.
     */
    private static Map placeMapForWorld(RadiusEventHandler handler) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 44, taking the block's world name first and the center's second, as on the break side.
     */
    private static boolean placeWorldNamesEqual(String text, Object value) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 45, the name of the placed block's World.
     */
    private static String placeBlockWorldName(World world) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(world);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 46, the placed block's World.
     */
    private static World placeBlockWorld(Block block) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (World) ((CallSite) linked.get()).getTarget().invokeExact(block);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 47, the center side of the world-name comparison.
     */
    private static String placeCenterWorldName(World world) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(world);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 48, the World of the center Location from cell 49.
     */
    private static World placeCenterWorld(Location location) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (World) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 49, the center read for the world check.
     */
    private static Location placeCenterForWorld(Map map) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 50, the map read feeding cell 49.
     */
    private static Map placeMapForCenterWorld(RadiusEventHandler handler) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 51, the center null test, made after the map World test.
     */
    private static Location placeCenter(Map map) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 52, the map read for the center null test.
     */
    private static Map placeMapForCenter(RadiusEventHandler handler) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 53, the Location whose Y placeSetY sets to 0.0.
     */
    private static Location placePlayerLocation(Player player) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 54 unwraps the player for locating.
     */
    private static Player placePlayer(BukkitAPIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 55, a void target like cell 17, so it also carries no cast.
     */
    private static void placeSetY(Location location, double y) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(location, y);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 56, taking the center first and the flattened player Location second.
     */
    private static double placeDistance(Location first, Location second) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 57, the center for the distance measure.
     */
    private static Location placeCenterForDistance(Map map) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 58, the map read for the distance center.
     */
    private static Map placeMapForDistance(RadiusEventHandler handler) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 59, the int radius, widened to double for the comparison.
     */
    private static int placeRadius(Map map) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 60, the map read for the radius.
     */
    private static Map placeMapForRadius(RadiusEventHandler handler) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 61; onBlockPlace discards the boolean.
     */
    private static boolean placeTeleport(Player player, Location location) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player, location);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 62 unwraps the player again for the teleport.
     */
    private static Player placePlayerForTeleport(BukkitAPIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 63, the center used as the teleport destination.
     */
    private static Location placeCenterForTeleport(Map map) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 64, the map read for the destination.
     */
    private static Map placeMapForTeleport(RadiusEventHandler handler) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 65 sends the finished place message to the wrapped player.
     */
    private static void placeSendMessage(BukkitAPIPlayer apiPlayer, String text) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 66, the final step of the place message chain.
     */
    private static String placeMessageToString(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 67 appends decodedStrings[intConstants[1]] after the player name.
     */
    private static StringBuilder placeAppendSuffix(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 68, the name append onto a new builder.
     */
    private static StringBuilder placeAppendName(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 69 is the highest cell in use, which is why cells holds 70 entries.
     */
    private static String placePlayerName(BukkitAPIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites, one cell per site; a failed link is kept and rethrown on every use.
    @SuppressWarnings("unchecked")
    private static final class Linkage {
        /**
         * Seventy cells, indexes 0 to 69: cell 1 holds the bootstrap handle and every other index
         * one wrapper's site. A new wrapper needs an unused index, and beyond 69 a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(70);
        /**
         * keep is called either with a value and a null error or with a null value and an error,
         * so get yields the value only when linking succeeded.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only writes an empty cell, and the cell is then read back. A thread that
         * loses a race gets the winner's Linkage and its own result is dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the same stored error object on each call rather than retrying the link.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }

            return this.value;
        }

        /**
         * args are the lookup, the name and the requested MethodType, in that order. The target
         * must have exactly args[2] as its type, so the caller's invokeExact matches.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                // A null returned by bootstrap also fails this test.
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return site;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    Object result = bootstrap.invokeWithArguments(args);
                    return MethodHandles.identity((Class<?>) args[2]).invoke(result);
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective lookup failure to the error a bytecode link would raise. A
         * LinkageError cause is returned as is; otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException become IllegalAccessError,
         * NoSuchMethodError and NoSuchFieldError, and any other kind becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }

            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }

            // The new error's cause is the original cause when there is one, otherwise the
            // exception itself, so the lookup detail stays in the stack trace.
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        /**
         * Throws e unchanged, checked or not: the cast to T is erased and T is inferred as
         * unchecked at each call, so no throws clause is needed. It never returns; the
         * RuntimeException return type only lets callers write throw pass(e) so the compiler sees
         * the branch end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }
}
