/*
 * Implements a lobby gadget whose actions (equipping, unequipping, building its menu item and
 * launching the player toward a hook) are written as chains of small static helpers, each invoking
 * a target member resolved at run time instead of calling it directly. The static initializer
 * first fills the ints index table, then the strings table from encoded literals, then the
 * linkInfo and fieldTypes tables that describe each link, and it must run in that order because
 * each step indexes the arrays built before it. On first use a helper asks linkRuntimeCallee,
 * through a method handle, for a ConstantCallSite and caches it (or the linkage error) in one slot
 * of Linkage.cells. Every later call reuses that slot and invokes the target with invokeExact.
 */
package net.galrevik.games.lobby.gadgets.impl;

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

import net.galrevik.games.lobby.Lobby;
import net.galrevik.games.lobby.LobbyPlayer;
import net.galrevik.games.lobby.gadgets.Gadget;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.common.delayed.DelayedActionTask;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class EnterhakenGadget extends Gadget {

    /**
     * Decoded string table, sized ints[51] and filled by setupBytecodeStrings; set, getItemStack,
     * useBoost, the constructor and linkRuntimeCallee (for its split separator) all read it, and a
     * slot whose decoder failed holds null.
     */
    private static String[] strings;
    /**
     * Link records, one per call-site number, copied from strings by setupBytecodeSymbols;
     * linkRuntimeCallee splits each into owner class name, member name, a descriptor or field-type
     * index, and a part whose length picks the kind of lookup.
     */
    private static String[] linkInfo;
    /**
     * Index table built by setupInts; almost every array subscript in the class goes through it,
     * so changing one entry moves reads in strings, linkInfo and fieldTypes at once.
     */
    private static int[] ints;
    /**
     * Field types for field-access links, picked by the numeric part of a link record;
     * setupBytecodeSymbols fills two slots.
     */
    private static Class[] fieldTypes;

    static {
        // setupBytecodeStrings reads ints, and setupBytecodeSymbols reads both ints and strings,
        // so swapping these calls would index a null array and fail class initialization with
        // ExceptionInInitializerError.
        setupInts();
        setupBytecodeStrings();
        setupBytecodeSymbols();
    }

    /**
     * Does nothing; the movement effect is in useBoost, which needs the hook entity as an argument
     * and so cannot be reached through this signature.
     */
    @Override
    public void use(LobbyPlayer player) {
    }

    /**
     * Equips this gadget only when listContains reports that the name is not in the list for the
     * current lobby; otherwise the player just gets a message.
     */
    @Override
    public void set(LobbyPlayer player) {
        // Calls run innermost first: getLobby, then getLobbyList on its result, then
        // getName(this), and finally listContains on the list and the name.
        if (!listContains(getLobbyList(getLobby()), getName(this))) {
            // The gadget the player currently has is handed to unsetGadget before setGadget
            // records this one, so the old gadget is torn down before the new one is stored and
            // activate runs.
            unsetGadget(getGadget(player), player);
            setGadget(player, this);
            activate(this, player);
        } else {
            // The message is built in a fresh StringBuilder: getPlayerName's result is appended
            // first, then strings[ints[6]], and builderToString turns it into the text passed to
            // sendMessage.
            sendMessage(player, builderToString(appendText(
                    appendPlayerName(new StringBuilder(), getPlayerName(player)),
                    strings[ints[6]])));
        }
    }

    /**
     * Reads inside out: an ItemBuilder is made from getMaterial(this), then setOwner, setName,
     * setLore and prepareItem each return the builder for the next step; build then takes that
     * builder plus a string made of strings[ints[7]] followed by getLabel(this).
     */
    @Override
    public ItemStack getItemStack(LobbyPlayer player) {
        return build(prepareItem(setLore(setName(setOwner(new ItemBuilder(getMaterial(this)),
                        getBukkitPlayer(player)),
                        getDisplayName(this)),
                        getDescription(this))),
                finishString(appendLabel(appendPrefix(new StringBuilder(), strings[ints[7]]), getLabel(this))));
    }

    /**
     * Bootstrap for every call site: resolves the encoded owner, name and descriptor of the target.
     */
    private static CallSite linkRuntimeCallee(MethodHandles.Lookup objectHandle, String stringHandle, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // Any failure while parsing or looking up is printed and turned into a null result;
        // Linkage.bootstrap then finds no CallSite, throws ClassCastException and wraps it in
        // BootstrapMethodError, which the calling helper caches.
        try {
            // Subscript of the part that holds the owner's binary class name for Class.forName.
            int index = ints[0];
            // The name a helper passes is not a member name but a decimal index into linkInfo,
            // parsed on the next line; a non-numeric name ends in the catch block.
            String bytecodeSymbol = stringHandle;
            // String.split takes its argument as a regular expression, so the separator in
            // strings[ints[8]] is matched as a pattern, not as literal text.
            String[] parts = linkInfo[Integer.parseInt(bytecodeSymbol)].split(strings[ints[8]]);
            Class<?> owner = Class.forName(parts[index]);
            String name = parts[ints[2]];
            // Only the length of this part matters, not its characters; the length selects one of
            // six lookup kinds below.
            int type = parts[ints[4]].length();
            MethodHandle target = null;
            // Lengths up to ints[3] mean a method link, and parts[ints[3]] is then a JVM method
            // descriptor such as (Ljava/lang/String;)V, parsed with this class's loader so the
            // lobby and plugin types it names can be found.
            if (type <= ints[3]) {
                MethodType desc = MethodType.fromMethodDescriptorString(parts[ints[3]], EnterhakenGadget.class.getClassLoader());
                // Exactly ints[3] gives an instance method found with findVirtual, whose handle
                // takes the receiver as its first parameter; smaller lengths give findStatic.
                if (type == ints[3]) {
                    target = objectHandle.findVirtual(owner, name, desc);
                } else {
                    target = objectHandle.findStatic(owner, name, desc);
                }
            } else {
                // For field links the same part is a decimal index into fieldTypes instead of a
                // descriptor, so it must name a filled slot.
                Class<?> desc = fieldTypes[Integer.parseInt(parts[ints[3]])];
                // Longer lengths choose, in order, an instance getter, a static getter, an
                // instance setter, and for any other length a static setter.
                if (type == ints[4]) {
                    target = objectHandle.findGetter(owner, name, desc);
                } else if (type == ints[5]) {
                    target = objectHandle.findStaticGetter(owner, name, desc);
                } else if (type == ints[6]) {
                    target = objectHandle.findSetter(owner, name, desc);
                } else {
                    target = objectHandle.findStaticSetter(owner, name, desc);
                }
            }
            // A ConstantCallSite fixes the target for good; Linkage.bootstrap then checks that its
            // type equals the type the helper asked for.
            return new ConstantCallSite(target);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8, then XORs each character with the key's
     * characters taken in a cycle.
     */
    private static String decodeXor(String s, String key) {
        byte[] encrypted = Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8));
        s = new String(encrypted, StandardCharsets.UTF_8);

        StringBuilder builder = new StringBuilder();
        char[] chars = key.toCharArray();
        // The key position starts at ints[0] and rises by one per character, so character i is
        // XORed with key character (ints[0] + i) mod key length; with a key of length 3 and a
        // start of 0, characters 0, 1, 2, 3 use key characters 0, 1, 2, 0.
        int c = ints[0];

        for (char aChar : s.toCharArray()) {
            // The XOR is done on 16-bit chars, so the result can hold characters that the UTF-8
            // decoding step did not produce.
            builder.append((char)((int)aChar ^ chars[c % chars.length]));
            c++;
        }

        return String.valueOf(builder);
    }

    /**
     * Derives a key by hashing the key text with a MessageDigest, uses the raw digest as the
     * secret key, and decrypts the Base64-decoded input; any exception is printed and null is
     * returned, which leaves that strings slot null.
     */
    private static String decryptWithDigestKey(String encryptedString, String encKey){
        try {
            byte[] message = encKey.getBytes(StandardCharsets.UTF_8);
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] digested = digest.digest(message);
            SecretKeySpec keySpec = new SecretKeySpec(digested, "");
            Cipher cipher = Cipher.getInstance("");
            // ints[3] is the length of a two-space string, 2, which equals Cipher.DECRYPT_MODE, so
            // the cipher is opened for decryption.
            cipher.init(ints[3], keySpec);

            byte[] bytes = encryptedString.getBytes(StandardCharsets.UTF_8);
            byte[] bytes1 = Base64.getDecoder().decode(bytes);

            // Plaintext bytes are read as UTF-8, matching how the key text is turned into bytes.
            String string = new String(cipher.doFinal(bytes1), StandardCharsets.UTF_8);

            return string;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same steps as decryptWithDigestKey but with a DES key and cipher; the result is null if any
     * step throws.
     */
    private static String decryptDes(String encryptedString, String encKey) {
        try {
            // A DES key spec needs a fixed key length, so Arrays.copyOf cuts the digest to
            // ints[11] bytes, or pads it with zero bytes if the digest were shorter.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(encKey.getBytes(StandardCharsets.UTF_8)), ints[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Uses the same decrypt mode value ints[3] as decryptWithDigestKey.
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Maps each call site index to its encoded link target and sets up the field types.
     */
    private static void setupBytecodeSymbols() {
        // linkInfo is sized ints[9]; every slot number a helper passes as its call-site name must
        // be below that size or linkRuntimeCallee fails with an index error.
        linkInfo = new String[ints[9]];
        // Each line copies an already decoded string into a link slot, which is why this method
        // runs only after setupBytecodeStrings; the two index columns are independent, so a slot
        // number and its string number need not match.
        linkInfo[ints[10]] = strings[ints[11]];
        linkInfo[ints[12]] = strings[ints[13]];
        linkInfo[ints[14]] = strings[ints[15]];
        linkInfo[ints[16]] = strings[ints[17]];
        linkInfo[ints[18]] = strings[ints[19]];
        linkInfo[ints[15]] = strings[ints[20]];
        linkInfo[ints[21]] = strings[ints[16]];
        linkInfo[ints[22]] = strings[ints[22]];
        linkInfo[ints[23]] = strings[ints[24]];
        linkInfo[ints[3]] = strings[ints[18]];
        linkInfo[ints[25]] = strings[ints[10]];
        linkInfo[ints[26]] = strings[ints[27]];
        linkInfo[ints[19]] = strings[ints[28]];
        linkInfo[ints[17]] = strings[ints[29]];
        linkInfo[ints[30]] = strings[ints[14]];
        linkInfo[ints[13]] = strings[ints[31]];
        linkInfo[ints[2]] = strings[ints[32]];
        linkInfo[ints[27]] = strings[ints[33]];
        linkInfo[ints[8]] = strings[ints[34]];
        linkInfo[ints[4]] = strings[ints[35]];
        linkInfo[ints[20]] = strings[ints[36]];
        linkInfo[ints[28]] = strings[ints[23]];
        linkInfo[ints[6]] = strings[ints[37]];
        linkInfo[ints[38]] = strings[ints[39]];
        linkInfo[ints[29]] = strings[ints[40]];
        linkInfo[ints[32]] = strings[ints[41]];
        linkInfo[ints[0]] = strings[ints[38]];
        linkInfo[ints[41]] = strings[ints[26]];
        linkInfo[ints[37]] = strings[ints[42]];
        linkInfo[ints[7]] = strings[ints[12]];
        linkInfo[ints[33]] = strings[ints[43]];
        linkInfo[ints[34]] = strings[ints[30]];
        linkInfo[ints[31]] = strings[ints[21]];
        linkInfo[ints[40]] = strings[ints[25]];
        linkInfo[ints[5]] = strings[ints[9]];
        linkInfo[ints[39]] = strings[ints[44]];
        linkInfo[ints[35]] = strings[ints[45]];
        linkInfo[ints[43]] = strings[ints[46]];
        linkInfo[ints[36]] = strings[ints[47]];
        linkInfo[ints[24]] = strings[ints[48]];
        linkInfo[ints[42]] = strings[ints[49]];
        linkInfo[ints[11]] = strings[ints[50]];

        // Sized ints[3]; only the slots at ints[2] and ints[0] are filled below, so a field link's
        // type index must be one of those two.
        fieldTypes = new Class[ints[3]];

        // A field link with this index is looked up as a field of type XSound, the type the
        // getSound helper returns.
        fieldTypes[ints[2]] = XSound.class;
        // A field link with this index is looked up as a field of type XMaterial, the type
        // getIconMaterial and getMaterial return.
        fieldTypes[ints[0]] = XMaterial.class;
    }

    /**
     * Fills the index table used throughout the class.
     */
    private static void setupInts() {
        // Holds 52 entries; the indices used elsewhere run from 0 to 51, and each entry's value
        // must stay within the array it indexes (strings has ints[51] slots, linkInfo ints[9],
        // fieldTypes ints[3]).
        ints = new int[52];
        // Each value is a constant expression the compiler folds; in Java, unary ~ and - bind
        // tightest, then + and -, then &, then ^, which governs how every expression below is
        // grouped.
        ints[0] = (0x77 ^ 0x42) & ~(0xa6 ^ 0x93);
        // ints[1] is the only entry not used as an array index; it is passed straight to the
        // Gadget constructor.
        ints[1] = -(~0x4ca0 & 0x7ea2) & (~0x4002 & 0x7bc7);
        // The lengths of one-, two- and three-space strings, 1, 2 and 3, give ints[2], ints[3] and
        // ints[4]; these also serve as part subscripts and kind thresholds in linkRuntimeCallee.
        ints[2] = " ".length();
        ints[3] = "  ".length();
        ints[4] = "   ".length();
        ints[5] = 0xb1 ^ 0xb5;
        ints[6] = 0x5b ^ 0x25 ^ (0xe8 ^ 0x93);
        ints[7] = 0x60 ^ 0x66;
        ints[8] = 0x56 ^ 0x15 ^ (0xe3 ^ 0xa7);
        ints[9] = 234 + 202 - 370 + 169 ^ 159 + 122 - 218 + 130;
        ints[10] = 0xa6 ^ 0xb4;
        ints[11] = 0x9c ^ 0x94;
        ints[12] = 109 + 48 - 21 + 34 ^ 14 + 68 - -56 + 5;
        ints[13] = 0x47 ^ 0x4e;
        ints[14] = 0x38 ^ 0xe ^ (0x29 ^ 9);
        ints[15] = 0x2e ^ 0x23 ^ (8 ^ 0xf);
        ints[16] = 58 + 62 - -70 + 0 ^ 172 + 122 - 195 + 77;
        ints[17] = 0x69 ^ 0x62;
        ints[18] = 135 + 74 - 173 + 178 ^ 196 + 189 - 216 + 30;
        ints[19] = 0x91 ^ 0xc6 ^ (0x5a ^ 1);
        ints[20] = 0xa7 ^ 0x8f ^ (0x30 ^ 0x15);
        ints[21] = 0x9f ^ 0xb7;
        ints[22] = 0xca ^ 0xa9 ^ (0x62 ^ 0xe);
        ints[23] = 0x5d ^ 0x7d ^ (0x15 ^ 0x28);
        ints[24] = 0x7c ^ 0x6c;
        ints[25] = 0x86 ^ 0xaf;
        ints[26] = 0x8f ^ 0xac;
        ints[27] = 0x71 ^ 0x2f ^ (0xf9 ^ 0xb4);
        ints[28] = 6 ^ 0x12;
        ints[29] = 0xbe ^ 0xab;
        ints[30] = 0x9a ^ 0x85 ^ (0x41 ^ 0x79);
        ints[31] = 0x18 ^ 0xf;
        ints[32] = 0xf ^ 0x6c ^ (0x69 ^ 0x12);
        ints[33] = 0x4b ^ 0x52;
        ints[34] = 0x4e ^ 0x54;
        ints[35] = 0xaa ^ 0xb1;
        ints[36] = 0x75 ^ 0x71 ^ (0x6a ^ 0x72);
        ints[37] = 27 + 186 - 39 + 45 ^ 143 + 184 - 282 + 152;
        ints[38] = 0xb1 ^ 0xb8 ^ (0xe8 ^ 0xc3);
        ints[39] = 0x87 ^ 0x98;
        ints[40] = 0xa1 ^ 0x81;
        ints[41] = 0xab ^ 0xb4 ^ (0x6e ^ 0x50);
        ints[42] = 82 + 18 - 73 + 102 ^ 25 + 82 - 67 + 125;
        ints[43] = 0x13 ^ 0x43 ^ (0xf7 ^ 0x81);
        ints[44] = 0xa0 ^ 0x8b;
        ints[45] = 0xe8 ^ 0xc4;
        ints[46] = 0x2c ^ 0x70 ^ (0xfe ^ 0x8f);
        ints[47] = 0x39 ^ 0x5d ^ (0xc2 ^ 0x88);
        ints[48] = 0x37 ^ 0x18;
        ints[49] = 101 + 115 - 92 + 9 ^ 41 + 124 - 33 + 49;
        ints[50] = 0x93 ^ 0xa2;
        ints[51] = 0x54 ^ 0x66;
    }

    /**
     * Launches the player toward the hook entity unless the cooldown task under key
     * strings[ints[3]] is running, in which case the player only gets a notice.
     */
    public void useBoost(LobbyPlayer lobbyPlayer, Entity hook) {
        // getCooldown looks up a DelayedActionTask for the player and key, and isRunning is asked
        // whether it is still active.
        if (isRunning(getCooldown(lobbyPlayer, strings[ints[3]]))) {
            // The notice text is the result of getPlayerTag followed by strings[ints[4]], built in
            // a fresh StringBuilder and finished with finishMessage.
            sendNotice(lobbyPlayer, finishMessage(appendSuffix(
                    appendPlayerPrefix(new StringBuilder(), getPlayerTag(lobbyPlayer)),
                    strings[ints[4]])));
            // Returning here skips cooldown creation, teleport, sound and velocity, so a player
            // who is still cooling down is not moved.
            return;
        }
        // The new cooldown is created under key strings[ints[5]] and given a delay of 15, in
        // whatever unit DelayedActionTask uses.
        setDelay(createCooldown(lobbyPlayer, strings[ints[5]]), 15L);
        // The player location is read once and reused for the lift, the teleport and every
        // distance and direction below.
        Location playerLocation = getLocation(getPlayer(lobbyPlayer));
        Location hookLocation = getEntityLocation(hook);
        // Lifts the stored Y by 0.5 before the teleport, and all later math is measured from this
        // lifted point.
        setLocationY(playerLocation, getY(playerLocation) + 0.5);
        // The teleport's boolean result is ignored; the velocity below is applied whether or not
        // it reports success.
        teleport(getPlayerObject(lobbyPlayer), playerLocation);
        // getApiPlayer and getSound are separate linked helpers: the first gives the sound's
        // receiver, the second the XSound to play.
        playSound(getApiPlayer(lobbyPlayer), getSound());
        // Launch velocity towards the hook, with extra lift to make up for gravity over the distance.
        double g = -0.08;
        // d is the straight-line distance from the lifted player position to the hook; dividing
        // each coordinate difference by d gives a unit direction.
        double d = distance(hookLocation, playerLocation);
        // The factor 1 + 0.07·d raises horizontal speed with distance; with the hook 10 blocks
        // away along +x (dx = 10, dy = 0, dz = 0) d is 10 and v_x = 1.7 · 10 / 10 = 1.7.
        double v_x = (1.0 + 0.07 * d) * (getHookX(hookLocation) - getPlayerX(playerLocation)) / d;
        // Vertical speed uses the smaller factor 1 + 0.03·d plus -0.5·g·d = 0.04·d of extra lift;
        // in the 10-block example the direction term is 0, so v_y = 0.4.
        double v_y = (1.0 + 0.03 * d) * (getHookY(hookLocation) - getPlayerY(playerLocation)) / d - 0.5 * g * d;
        double v_z = (1.0 + 0.07 * d) * (getHookZ(hookLocation) - getPlayerZ(playerLocation)) / d;
        // The player's current velocity vector is reused as a container; all three components are
        // overwritten, so none of the old motion remains.
        Vector v = getVelocity(getPlayerHandle(lobbyPlayer));
        setX(v, v_x);
        setY(v, v_y);
        setZ(v, v_z);
        // Sets the new velocity on the player given by getPlayerEntity, which is a separate helper
        // from getPlayerHandle used to read the vector.
        setVelocity(getPlayerEntity(lobbyPlayer), v);
    }

    /**
     * Decodes the string table.
     */
    private static void setupBytecodeStrings() {
        // Each slot is filled by one of three decoders: decodeXor, decryptWithDigestKey or
        // decryptDes; a decoder that throws leaves null there, which only shows up when that slot
        // is later read.
        strings = new String[ints[51]];
        // strings[ints[0]] becomes the first constructor argument passed to Gadget.
        strings[ints[0]] = decryptWithDigestKey("", "");
        // strings[ints[2]] becomes the third constructor argument passed to Gadget.
        strings[ints[2]] = decodeXor("", "");
        // strings[ints[3]] is the key useBoost checks for a running cooldown.
        strings[ints[3]] = decodeXor("", "");
        strings[ints[4]] = decryptWithDigestKey("", "");
        strings[ints[5]] = decodeXor("", "");
        strings[ints[6]] = decodeXor("", "");
        strings[ints[7]] = decryptDes("", "");
        // strings[ints[8]] is the regular expression linkRuntimeCallee splits link records with,
        // so any later decoding depends on it only at link time, not here.
        strings[ints[8]] = decryptWithDigestKey("", "");
        // From here on most slots are copied into linkInfo by setupBytecodeSymbols, so a wrong
        // value here shows up as a failed link in one helper.
        strings[ints[11]] = decryptDes("", "");
        strings[ints[13]] = decryptDes("", "");
        strings[ints[15]] = decryptDes("", "");
        strings[ints[17]] = decodeXor("", "");
        strings[ints[19]] = decryptWithDigestKey("", "");
        strings[ints[20]] = decryptDes("", "");
        strings[ints[16]] = decodeXor("", "");
        strings[ints[22]] = decodeXor("", "");
        strings[ints[24]] = decodeXor("", "");
        strings[ints[18]] = decryptDes("", "");
        strings[ints[10]] = decryptDes("", "");
        strings[ints[27]] = decodeXor("", "");
        strings[ints[28]] = decodeXor("", "");
        strings[ints[29]] = decryptDes("", "");
        strings[ints[14]] = decryptWithDigestKey("", "");
        strings[ints[31]] = decryptDes("", "");
        strings[ints[32]] = decodeXor("", "");
        strings[ints[33]] = decodeXor("", "");
        strings[ints[34]] = decryptDes("", "");
        strings[ints[35]] = decodeXor("", "");
        strings[ints[36]] = decodeXor("", "");
        strings[ints[23]] = decodeXor("", "");
        strings[ints[37]] = decodeXor("", "");
        strings[ints[39]] = decryptDes("", "");
        strings[ints[40]] = decryptDes("", "");
        strings[ints[41]] = decryptWithDigestKey("", "");
        strings[ints[38]] = decodeXor("", "");
        strings[ints[26]] = decodeXor("", "");
        strings[ints[42]] = decryptWithDigestKey("", "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[43]] = decryptWithDigestKey("", "");
        strings[ints[30]] = decodeXor("", "");
        strings[ints[21]] = decryptDes("", "");
        strings[ints[25]] = decryptWithDigestKey("", "");
        strings[ints[9]] = decryptDes("", "");
        strings[ints[44]] = decryptDes("", "");
        strings[ints[45]] = decryptWithDigestKey("", "");
        strings[ints[46]] = decryptDes("", "");
        strings[ints[47]] = decodeXor("", "");
        strings[ints[48]] = decodeXor("", "");
        strings[ints[49]] = decryptDes("", "");
        strings[ints[50]] = decryptDes("", "");
    }

    /**
     * Unequipping passes the player and the gadget from getDefaultGadget to resetGadget, which
     * shares setGadget's (LobbyPlayer, Gadget) shape but has its own call site.
     */
    @Override
    public void unset(LobbyPlayer player) {
        resetGadget(player, getDefaultGadget());
    }

    /**
     * Runs only after the static initializer, so strings and ints are filled; getIconMaterial is
     * static, which lets it run before super is entered.
     */
    public EnterhakenGadget() {
        // The last argument is a new String array of length ints[0], with every element null.
        super(strings[ints[0]], ints[1], strings[ints[2]], getIconMaterial(), new String[ints[0]]);
    }

    /**
     * Each helper below links its call site lazily through linkRuntimeCallee and caches it in Linkage.cells.
     */
    private static boolean listContains(List l, Object o){
        // Cell 0 belongs to this helper; a null cell means linking has not been tried, and once
        // filled the cell holds either a CallSite or a LinkageError for good.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Links by calling the bootstrap handle with this class's lookup, the call-site
                // name and the exact type this helper invokes with; that type must match the
                // target's type or Linkage.bootstrap rejects it.
                linked = Linkage.store(0, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", listContainsType()), null);
            }
            catch (LinkageError er) {
                // A linkage failure is cached like a success, so every later call rethrows the
                // same error instead of trying to link again.
                linked = Linkage.store(0, null, er);
            }
        }
        try {
            // invokeExact requires the static call shape to be exactly (List, Object)boolean,
            // including the primitive boolean cast; any mismatch with the call-site type throws
            // WrongMethodTypeException.
            return (boolean)((CallSite) linked.get()).getTarget().invokeExact(l, o);
        }
        catch (Throwable te) {
            // Linkage.pass rethrows the target's exception unchanged, checked ones included, even
            // though this method declares none.
            throw Linkage.pass(te);
        }
    }

    /**
     * Returns the method handle that every helper uses to link its call site; it is cached in cell
     * 1, which no call-site helper uses.
     */
    private static MethodHandle bootstrapHandle() {

        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Resolves a static method of this class whose type is given by bootstrapType, the
                // same parameter list linkRuntimeCallee declares.
                linked = Linkage.store(1, MethodHandles.lookup().findStatic(EnterhakenGadget.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException er) {
                // Reflective lookup failures are checked exceptions, so Linkage.failure turns them
                // into the matching LinkageError before caching.
                linked = Linkage.store(1, null, Linkage.failure(er));
            }
            catch (LinkageError er2) {
                linked = Linkage.store(1, null, er2);
            }
        }
        // On a cached failure, get rethrows the LinkageError, which then reaches the helper's
        // catch around linking and is cached in that helper's cell too.
        return (MethodHandle) linked.get();
    }

    /**
     * The (Lookup, String, MethodType)CallSite signature that bootstrapHandle looks up.
     */
    private static MethodType bootstrapType(){
        final Class<?>[] ptypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, ptypes);
    }

    /**
     * The type handed to bootstrap for cell 0; it must equal the linked target's type exactly, and
     * boolean is the primitive type, not Boolean.
     */
    private static MethodType listContainsType(){
        final Class<?>[] ptypes = { List.class, Object.class };
        return MethodType.methodType(Boolean.TYPE, ptypes);
    }

    /**
     * Cell 2, shape (Lobby)List; the result goes straight into listContains from set.
     */
    private static List getLobbyList(Lobby l){
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.store(2, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", getLobbyListType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(2, null, er);
            }
        }
        try {
            return (List)((CallSite) linked.get()).getTarget().invokeExact(l);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Shape (Lobby)List for cell 2; a static target with this type, or a virtual one on Lobby
     * returning List, fits it.
     */
    private static MethodType getLobbyListType(){
        final Class<?>[] ptypes = { Lobby.class };
        return MethodType.methodType(List.class, ptypes);
    }

    /**
     * Cell 3, taking no arguments; its result is the Lobby passed to getLobbyList.
     */
    private static Lobby getLobby(){
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.store(3, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", getLobbyType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(3, null, er);
            }
        }
        try {
            // An empty-argument invokeExact matches the ()Lobby type; a virtual target would need
            // a receiver and so could not fit this type.
            return (Lobby)((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    private static MethodType getLobbyType(){
        final Class<?>[] ptypes = {};
        return MethodType.methodType(Lobby.class, ptypes);
    }

    /**
     * Cell 4, shape (EnterhakenGadget)String; set passes this to get the text checked by
     * listContains.
     */
    private static String getName(EnterhakenGadget m){
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.store(4, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", gadgetNameType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(4, null, er);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(m);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Also used by cells 21 and 26, so getName, getDisplayName and getLabel have the same shape
     * but link separately and may reach different members.
     */
    private static MethodType gadgetNameType(){
        final Class<?>[] ptypes = { EnterhakenGadget.class };
        return MethodType.methodType(String.class, ptypes);
    }

    /**
     * Cell 5, void shape (LobbyPlayer, String); set uses it for the message shown when equipping
     * is refused.
     */
    private static void sendMessage(LobbyPlayer p, String s){
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.store(5, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", sendMessageType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(5, null, er);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p, s);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Shared with cell 29 (sendNotice), so the refusal message and the cooldown notice have the
     * same shape and link separately.
     */
    private static MethodType sendMessageType(){
        final Class<?>[] ptypes = { LobbyPlayer.class, String.class };
        return MethodType.methodType(void.class, ptypes);
    }

    /**
     * Cell 6, shape (StringBuilder)String; it turns set's finished message into its final text.
     */
    private static String builderToString(StringBuilder b){
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.store(6, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", stringOfBuilderType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(6, null, er);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(b);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Shared by cells 6, 23 and 30, the three places a built StringBuilder is turned into a
     * String.
     */
    private static MethodType stringOfBuilderType(){
        final Class<?>[] ptypes = { StringBuilder.class };
        return MethodType.methodType(String.class, ptypes);
    }

    /**
     * Cell 7, shape (StringBuilder, String)StringBuilder; in set it adds strings[ints[6]] after
     * the player name.
     */
    private static StringBuilder appendText(StringBuilder b, String s){
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.store(7, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(7, null, er);
            }
        }
        try {
            return (StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(b, s);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Shared by cells 7, 8, 24, 25, 31 and 32; each returns the builder so calls can be nested as
     * in set, getItemStack and useBoost.
     */
    private static MethodType appendType(){
        final Class<?>[] ptypes = { StringBuilder.class, String.class };
        return MethodType.methodType(StringBuilder.class, ptypes);
    }

    /**
     * Cell 8, same shape as appendText; set uses it first, on the empty builder, with
     * getPlayerName's result.
     */
    private static StringBuilder appendPlayerName(StringBuilder b, String s){
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.store(8, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(8, null, er);
            }
        }
        try {
            return (StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(b, s);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 9, shape (LobbyPlayer)String; its result is the first text appended in set's message.
     */
    private static String getPlayerName(LobbyPlayer p){
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.store(9, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", playerNameType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(9, null, er);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(p);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Shared with cell 33 (getPlayerTag), so both player text helpers have this shape.
     */
    private static MethodType playerNameType(){
        final Class<?>[] ptypes = { LobbyPlayer.class };
        return MethodType.methodType(String.class, ptypes);
    }

    /**
     * Cell 10, void shape (Gadget, LobbyPlayer); set calls it with the player's current gadget
     * before storing this one.
     */
    private static void unsetGadget(Gadget g, LobbyPlayer p){
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.store(10, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", unsetGadgetType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(10, null, er);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(g, p);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * The gadget comes first and the player second here, the reverse of setGadgetType's order.
     */
    private static MethodType unsetGadgetType(){
        final Class<?>[] ptypes = { Gadget.class, LobbyPlayer.class };
        return MethodType.methodType(void.class, ptypes);
    }

    /**
     * Cell 11, shape (LobbyPlayer)Gadget; set uses its result as the gadget handed to unsetGadget.
     */
    private static Gadget getGadget(LobbyPlayer p){
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.store(11, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", getGadgetType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(11, null, er);
            }
        }
        try {
            return (Gadget)((CallSite) linked.get()).getTarget().invokeExact(p);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    private static MethodType getGadgetType(){
        final Class<?>[] ptypes = { LobbyPlayer.class };
        return MethodType.methodType(Gadget.class, ptypes);
    }

    /**
     * Cell 12, void shape (LobbyPlayer, Gadget); set stores this through it after the previous
     * gadget is unset.
     */
    private static void setGadget(LobbyPlayer p, Gadget g){
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.store(12, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", setGadgetType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(12, null, er);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p, g);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Shared with cell 60 (resetGadget), so equipping and unequipping have the same shape and link
     * separately.
     */
    private static MethodType setGadgetType(){
        final Class<?>[] ptypes = { LobbyPlayer.class, Gadget.class };
        return MethodType.methodType(void.class, ptypes);
    }

    /**
     * Cell 13, void shape (EnterhakenGadget, LobbyPlayer); the last step in set, run only after
     * setGadget returns.
     */
    private static void activate(EnterhakenGadget g, LobbyPlayer p){
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.store(13, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", activateType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(13, null, er);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(g, p);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    private static MethodType activateType(){
        final Class<?>[] ptypes = { EnterhakenGadget.class, LobbyPlayer.class };
        return MethodType.methodType(void.class, ptypes);
    }

    /**
     * Cell 14, shape (ItemBuilder, String)ItemStack; the final step of getItemStack, taking the
     * prepared builder and the prefixed label.
     */
    private static ItemStack build(ItemBuilder b, String s){
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.store(14, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", buildType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(14, null, er);
            }
        }
        try {
            return (ItemStack)((CallSite) linked.get()).getTarget().invokeExact(b, s);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    private static MethodType buildType(){
        final Class<?>[] ptypes = { ItemBuilder.class, String.class };
        return MethodType.methodType(ItemStack.class, ptypes);
    }

    /**
     * Cell 15, shape (ItemBuilder)ItemBuilder; applied after the lore and before build.
     */
    private static ItemBuilder prepareItem(ItemBuilder i){
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.store(15, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", prepareItemType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(15, null, er);
            }
        }
        try {
            return (ItemBuilder)((CallSite) linked.get()).getTarget().invokeExact(i);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    private static MethodType prepareItemType(){
        final Class<?>[] ptypes = { ItemBuilder.class };
        return MethodType.methodType(ItemBuilder.class, ptypes);
    }

    /**
     * Cell 16, takes the builder and a String array; the array comes from getDescription.
     */
    private static ItemBuilder setLore(ItemBuilder b, String[] s){
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.store(16, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", setLoreType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(16, null, er);
            }
        }
        try {
            return (ItemBuilder)((CallSite) linked.get()).getTarget().invokeExact(b, s);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * String[].class must match the array parameter exactly; a varargs member still has an array
     * type at this level.
     */
    private static MethodType setLoreType(){
        final Class<?>[] ptypes = { ItemBuilder.class, String[].class };
        return MethodType.methodType(ItemBuilder.class, ptypes);
    }

    /**
     * Cell 17, shape (ItemBuilder, String)ItemBuilder; applied after setOwner with
     * getDisplayName's result.
     */
    private static ItemBuilder setName(ItemBuilder b, String s){
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.store(17, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", setNameType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(17, null, er);
            }
        }
        try {
            return (ItemBuilder)((CallSite) linked.get()).getTarget().invokeExact(b, s);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    private static MethodType setNameType(){
        final Class<?>[] ptypes = { ItemBuilder.class, String.class };
        return MethodType.methodType(ItemBuilder.class, ptypes);
    }

    /**
     * Cell 18; the declared parameter is IAPIPlayer, and getItemStack passes a BukkitAPIPlayer,
     * which Java widens before invokeExact, so the call still matches (ItemBuilder,
     * IAPIPlayer)ItemBuilder.
     */
    private static ItemBuilder setOwner(ItemBuilder b, IAPIPlayer p){
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.store(18, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", setOwnerType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(18, null, er);
            }
        }
        try {
            return (ItemBuilder)((CallSite) linked.get()).getTarget().invokeExact(b, p);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    private static MethodType setOwnerType(){
        final Class<?>[] ptypes = { ItemBuilder.class, IAPIPlayer.class };
        return MethodType.methodType(ItemBuilder.class, ptypes);
    }

    /**
     * Cell 19, shape (EnterhakenGadget)XMaterial; its result seeds the ItemBuilder in
     * getItemStack.
     */
    private static XMaterial getMaterial(EnterhakenGadget m){
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.store(19, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", getMaterialType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(19, null, er);
            }
        }
        try {
            return (XMaterial)((CallSite) linked.get()).getTarget().invokeExact(m);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    private static MethodType getMaterialType(){
        final Class<?>[] ptypes = { EnterhakenGadget.class };
        return MethodType.methodType(XMaterial.class, ptypes);
    }

    /**
     * Cell 20, shape (LobbyPlayer)BukkitAPIPlayer; getItemStack passes its result to setOwner.
     */
    private static BukkitAPIPlayer getBukkitPlayer(LobbyPlayer p){
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.store(20, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", getApiPlayerType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(20, null, er);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite) linked.get()).getTarget().invokeExact(p);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Shared with cell 44 (getApiPlayer), so getItemStack and useBoost get their API player
     * through separate call sites of this shape.
     */
    private static MethodType getApiPlayerType(){
        final Class<?>[] ptypes = { LobbyPlayer.class };
        return MethodType.methodType(BukkitAPIPlayer.class, ptypes);
    }

    /**
     * Cell 21, same shape as getName; its result becomes the item name in getItemStack.
     */
    private static String getDisplayName(EnterhakenGadget m){
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.store(21, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", gadgetNameType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(21, null, er);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(m);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 22, shape (EnterhakenGadget)String[]; its result is passed to setLore.
     */
    private static String[] getDescription(EnterhakenGadget m){
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.store(22, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", getDescriptionType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(22, null, er);
            }
        }
        try {
            return (String[])((CallSite) linked.get()).getTarget().invokeExact(m);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    private static MethodType getDescriptionType(){
        final Class<?>[] ptypes = { EnterhakenGadget.class };
        return MethodType.methodType(String[].class, ptypes);
    }

    /**
     * Cell 23, same shape as builderToString; it finishes the prefixed label handed to build.
     */
    private static String finishString(StringBuilder b){
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.store(23, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", stringOfBuilderType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(23, null, er);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(b);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 24; appends getLabel's result after the prefix in getItemStack.
     */
    private static StringBuilder appendLabel(StringBuilder b, String s){
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.store(24, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(24, null, er);
            }
        }
        try {
            return (StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(b, s);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 25; getItemStack calls it first, on the empty builder, with strings[ints[7]].
     */
    private static StringBuilder appendPrefix(StringBuilder b, String s){
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.store(25, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(25, null, er);
            }
        }
        try {
            return (StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(b, s);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 26, same shape as getName; its result is the label part of the string passed to build.
     */
    private static String getLabel(EnterhakenGadget m){
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.store(26, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", gadgetNameType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(26, null, er);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(m);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 27, shape (DelayedActionTask)boolean; a true result makes useBoost stop after the
     * notice.
     */
    private static boolean isRunning(DelayedActionTask t){
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.store(27, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", isRunningType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(27, null, er);
            }
        }
        try {
            return (boolean)((CallSite) linked.get()).getTarget().invokeExact(t);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    private static MethodType isRunningType(){
        final Class<?>[] ptypes = { DelayedActionTask.class };
        return MethodType.methodType(Boolean.TYPE, ptypes);
    }

    /**
     * Cell 28, shape (LobbyPlayer, String)DelayedActionTask; useBoost asks it for the task under
     * key strings[ints[3]].
     */
    private static DelayedActionTask getCooldown(LobbyPlayer p, String s){
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.store(28, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", getCooldownType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(28, null, er);
            }
        }
        try {
            return (DelayedActionTask)((CallSite) linked.get()).getTarget().invokeExact(p, s);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Shared with cell 35 (createCooldown); looking up and creating a cooldown have the same shape
     * and link separately.
     */
    private static MethodType getCooldownType(){
        final Class<?>[] ptypes = { LobbyPlayer.class, String.class };
        return MethodType.methodType(DelayedActionTask.class, ptypes);
    }

    /**
     * Cell 29, same void shape as sendMessage; useBoost sends the cooldown notice through it.
     */
    private static void sendNotice(LobbyPlayer p, String s){
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.store(29, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", sendMessageType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(29, null, er);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p, s);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 30; turns the cooldown notice builder into the text for sendNotice.
     */
    private static String finishMessage(StringBuilder b){
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.store(30, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", stringOfBuilderType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(30, null, er);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(b);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 31; appends strings[ints[4]] after the player tag in the notice.
     */
    private static StringBuilder appendSuffix(StringBuilder b, String s){
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.store(31, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(31, null, er);
            }
        }
        try {
            return (StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(b, s);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 32; useBoost calls it first, on the empty notice builder, with getPlayerTag's result.
     */
    private static StringBuilder appendPlayerPrefix(StringBuilder b, String s){
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.store(32, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(32, null, er);
            }
        }
        try {
            return (StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(b, s);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 33, shape (LobbyPlayer)String; supplies the first part of the cooldown notice.
     */
    private static String getPlayerTag(LobbyPlayer p){
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.store(33, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", playerNameType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(33, null, er);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(p);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 34, void shape (DelayedActionTask, long); useBoost passes the new task and 15L.
     */
    private static void setDelay(DelayedActionTask t, long g){
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.store(34, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", setDelayType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(34, null, er);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(t, g);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Long.TYPE is primitive long, matching the long parameter; a boxed Long here would not match
     * invokeExact.
     */
    private static MethodType setDelayType(){
        final Class<?>[] ptypes = { DelayedActionTask.class, Long.TYPE };
        return MethodType.methodType(void.class, ptypes);
    }

    /**
     * Cell 35, same shape as getCooldown; useBoost uses its result, created under key
     * strings[ints[5]], as the task for setDelay.
     */
    private static DelayedActionTask createCooldown(LobbyPlayer p, String s){
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.store(35, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", getCooldownType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(35, null, er);
            }
        }
        try {
            return (DelayedActionTask)((CallSite) linked.get()).getTarget().invokeExact(p, s);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 36, shape (Player)Location; useBoost reads the player's starting location from it.
     */
    private static Location getLocation(Player p){
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.store(36, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", getLocationType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(36, null, er);
            }
        }
        try {
            return (Location)((CallSite) linked.get()).getTarget().invokeExact(p);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    private static MethodType getLocationType(){
        final Class<?>[] ptypes = { Player.class };
        return MethodType.methodType(Location.class, ptypes);
    }

    /**
     * Cell 37, shape (LobbyPlayer)Player; supplies the Player whose location useBoost reads.
     */
    private static Player getPlayer(LobbyPlayer p){
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.store(37, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", getPlayerType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(37, null, er);
            }
        }
        try {
            return (Player)((CallSite) linked.get()).getTarget().invokeExact(p);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Shared by cells 37, 42, 54 and 59, the four places useBoost turns a LobbyPlayer into a
     * Player.
     */
    private static MethodType getPlayerType(){
        final Class<?>[] ptypes = { LobbyPlayer.class };
        return MethodType.methodType(Player.class, ptypes);
    }

    /**
     * Cell 38, shape (Entity)Location; gives the hook position used for distance and direction.
     */
    private static Location getEntityLocation(Entity e) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.store(38, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", getEntityLocationType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(38, null, er);
            }
        }
        try {
            return (Location)((CallSite) linked.get()).getTarget().invokeExact(e);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Entity, not Player, is the parameter, so the hook can be any entity the caller passes.
     */
    private static MethodType getEntityLocationType(){
        final Class<?>[] ptypes = { Entity.class };
        return MethodType.methodType(Location.class, ptypes);
    }

    /**
     * Cell 39, void shape (Location, double); useBoost writes the lifted Y through it.
     */
    private static void setLocationY(Location l, double d){
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.store(39, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", setLocationYType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(39, null, er);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(l, d);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Double.TYPE is primitive double, matching the double parameter.
     */
    private static MethodType setLocationYType(){
        final Class<?>[] ptypes = { Location.class, Double.TYPE };
        return MethodType.methodType(void.class, ptypes);
    }

    /**
     * Cell 40, shape (Location)double; reads the Y that useBoost lifts by 0.5.
     */
    private static double getY(Location l){
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.store(40, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", locationToDoubleType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(40, null, er);
            }
        }
        try {
            return (double)((CallSite) linked.get()).getTarget().invokeExact(l);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Shared by cells 40 and 47 to 52, every coordinate read in useBoost.
     */
    private static MethodType locationToDoubleType(){
        final Class<?>[] ptypes = { Location.class };
        return MethodType.methodType(Double.TYPE, ptypes);
    }

    /**
     * Cell 41, shape (Player, Location)boolean; useBoost calls it with the lifted location and
     * ignores the result.
     */
    private static boolean teleport(Player p, Location l){
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.store(41, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", teleportType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(41, null, er);
            }
        }
        try {
            return (boolean)((CallSite) linked.get()).getTarget().invokeExact(p, l);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    private static MethodType teleportType(){
        final Class<?>[] ptypes = { Player.class, Location.class };
        return MethodType.methodType(Boolean.TYPE, ptypes);
    }

    /**
     * Cell 42; supplies the Player that is teleported.
     */
    private static Player getPlayerObject(LobbyPlayer p){
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.store(42, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", getPlayerType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(42, null, er);
            }
        }
        try {
            return (Player)((CallSite) linked.get()).getTarget().invokeExact(p);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 43, void shape (BukkitAPIPlayer, XSound); plays getSound's result for getApiPlayer's
     * result.
     */
    private static void playSound(BukkitAPIPlayer p, XSound s){
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.store(43, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", playSoundType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(43, null, er);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p, s);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    private static MethodType playSoundType(){
        final Class<?>[] ptypes = { BukkitAPIPlayer.class, XSound.class };
        return MethodType.methodType(void.class, ptypes);
    }

    /**
     * Cell 44, same shape as getBukkitPlayer; supplies the sound receiver in useBoost.
     */
    private static BukkitAPIPlayer getApiPlayer(LobbyPlayer p){
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.store(44, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", getApiPlayerType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(44, null, er);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite) linked.get()).getTarget().invokeExact(p);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 45, no arguments; if its link record is a static getter, fieldTypes supplies XSound as
     * the field type.
     */
    private static XSound getSound(){
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.store(45, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", getSoundType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(45, null, er);
            }
        }
        try {
            return (XSound)((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    private static MethodType getSoundType(){
        final Class<?>[] ptypes = {};
        return MethodType.methodType(XSound.class, ptypes);
    }

    /**
     * Cell 46, shape (Location, Location)double; useBoost passes the hook location first and the
     * lifted player location second.
     */
    private static double distance(Location l, Location x_l){
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.store(46, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", distanceType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(46, null, er);
            }
        }
        try {
            return (double)((CallSite) linked.get()).getTarget().invokeExact(l, x_l);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    private static MethodType distanceType(){
        final Class<?>[] ptypes = { Location.class, Location.class };
        return MethodType.methodType(Double.TYPE, ptypes);
    }

    /**
     * Cell 47; reads the hook's X for the x-direction term.
     */
    private static double getHookX(Location l){
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.store(47, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", locationToDoubleType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(47, null, er);
            }
        }
        try {
            return (double)((CallSite) linked.get()).getTarget().invokeExact(l);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 48; reads the lifted player's X, subtracted from the hook's X.
     */
    private static double getPlayerX(Location l){
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.store(48, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", locationToDoubleType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(48, null, er);
            }
        }
        try {
            return (double)((CallSite) linked.get()).getTarget().invokeExact(l);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 49; reads the hook's Y for the vertical term.
     */
    private static double getHookY(Location l){
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.store(49, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", locationToDoubleType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(49, null, er);
            }
        }
        try {
            return (double)((CallSite) linked.get()).getTarget().invokeExact(l);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 50; reads the lifted player's Y, so the vertical difference already accounts for the
     * 0.5 lift.
     */
    private static double getPlayerY(Location l){
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.store(50, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", locationToDoubleType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(50, null, er);
            }
        }
        try {
            return (double)((CallSite) linked.get()).getTarget().invokeExact(l);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 51; reads the hook's Z for the z-direction term.
     */
    private static double getHookZ(Location l){
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.store(51, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", locationToDoubleType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(51, null, er);
            }
        }
        try {
            return (double)((CallSite) linked.get()).getTarget().invokeExact(l);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 52; reads the lifted player's Z, subtracted from the hook's Z.
     */
    private static double getPlayerZ(Location l){
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.store(52, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", locationToDoubleType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(52, null, er);
            }
        }
        try {
            return (double)((CallSite) linked.get()).getTarget().invokeExact(l);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 53, shape (Player)Vector; returns the vector that useBoost overwrites and sets back.
     */
    private static Vector getVelocity(Player p){
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.store(53, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", getVelocityType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(53, null, er);
            }
        }
        try {
            return (Vector)((CallSite) linked.get()).getTarget().invokeExact(p);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    private static MethodType getVelocityType(){
        final Class<?>[] ptypes = { Player.class };
        return MethodType.methodType(Vector.class, ptypes);
    }

    /**
     * Cell 54; supplies the Player whose velocity vector is read.
     */
    private static Player getPlayerHandle(LobbyPlayer p){
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.store(54, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", getPlayerType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(54, null, er);
            }
        }
        try {
            return (Player)((CallSite) linked.get()).getTarget().invokeExact(p);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 55, shape (Vector, double)Vector; useBoost ignores the returned vector and keeps its
     * own reference.
     */
    private static Vector setX(Vector v, double x){
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.store(55, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", vectorSetType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(55, null, er);
            }
        }
        try {
            return (Vector)((CallSite) linked.get()).getTarget().invokeExact(v, x);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Shared by cells 55, 56 and 57, one per component.
     */
    private static MethodType vectorSetType(){
        final Class<?>[] ptypes = { Vector.class, Double.TYPE };
        return MethodType.methodType(Vector.class, ptypes);
    }

    /**
     * Cell 56; writes the vertical speed that includes the gravity lift.
     */
    private static Vector setY(Vector v, double y){
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.store(56, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", vectorSetType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(56, null, er);
            }
        }
        try {
            return (Vector)((CallSite) linked.get()).getTarget().invokeExact(v, y);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 57; writes the z speed, computed the same way as x.
     */
    private static Vector setZ(Vector v, double x){
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.store(57, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", vectorSetType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(57, null, er);
            }
        }
        try {
            return (Vector)((CallSite) linked.get()).getTarget().invokeExact(v, x);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 58, void shape (Player, Vector); the last step of useBoost, run after all three
     * components are written.
     */
    private static void setVelocity(Player p, Vector v){
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.store(58, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", setVelocityType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(58, null, er);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p, v);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    private static MethodType setVelocityType(){
        final Class<?>[] ptypes = { Player.class, Vector.class };
        return MethodType.methodType(void.class, ptypes);
    }

    /**
     * Cell 59; supplies the Player that receives the new velocity.
     */
    private static Player getPlayerEntity(LobbyPlayer p){
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.store(59, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", getPlayerType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(59, null, er);
            }
        }
        try {
            return (Player)((CallSite) linked.get()).getTarget().invokeExact(p);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 60, same shape as setGadget; unset passes the default gadget through it.
     */
    private static void resetGadget(LobbyPlayer p, Gadget g){
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.store(60, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", setGadgetType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(60, null, er);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p, g);
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * Cell 61, no arguments; returns the gadget that unset passes to resetGadget.
     */
    private static Gadget getDefaultGadget(){
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.store(61, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", getDefaultGadgetType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(61, null, er);
            }
        }
        try {
            return (Gadget)((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    /**
     * An empty parameter list means a static method or static getter target, since a virtual one
     * would need a receiver.
     */
    private static MethodType getDefaultGadgetType(){
        final Class<?>[] ptypes = {};
        return MethodType.methodType(Gadget.class, ptypes);
    }

    /**
     * Cell 62, no arguments; called in the constructor's super call, so it links while the first
     * instance is being built.
     */
    private static XMaterial getIconMaterial(){
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.store(62, Linkage.bootstrap(bootstrapHandle()
                        , MethodHandles.lookup(), "", getIconMaterialType()), null);
            }
            catch (LinkageError er) {
                linked = Linkage.store(62, null, er);
            }
        }
        try {
            return (XMaterial)((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable te) {
            throw Linkage.pass(te);
        }
    }

    private static MethodType getIconMaterialType(){
        final Class<?>[] ptypes = {};
        return MethodType.methodType(XMaterial.class, ptypes);
    }

    /**
     * Holds the result of one link attempt: a value (a CallSite, or the bootstrap method handle in
     * cell 1) or the LinkageError that stopped it; instances are immutable once stored.
     */
    private static final class Linkage {

        /**
         * One slot per cell number used above, 0 to 62, so a new helper needs a new, unused number
         * and a larger array; the atomic array lets threads link concurrently without locks.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(63);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only if the slot is still null, and reading the slot back returns
         * whichever Linkage won, so threads that race on the first call all end up with the same
         * call site or error.
         */
        static Linkage store(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on every get, so a failed link fails each later call the same
         * way without another lookup.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and checks the result both as a
         * CallSite and for its target type.
         */
        static Object bootstrap(MethodHandle handle, Object... args) {
            try {
                Object callSite = handle.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the MethodType the helper asked for; requiring equality here makes
                // the later invokeExact in the helper agree with the target.
                if (!((CallSite)callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Calls a bootstrap handle that produces a constant and passes the result through
         * MethodHandles.identity for the class in args[2], so the value is checked against that
         * class.
         */
        static Object constant(MethodHandle constantBsm, Object... args) {
            try {
                // The handle must take at least two parameters with a Lookup first; anything else
                // ends in BootstrapMethodError.
                if (constantBsm.type().parameterCount() < 2 || constantBsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(constantBsm.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Converts a reflective lookup exception into a LinkageError of matching kind, keeping the
         * original as the cause.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            // A cause that is already a LinkageError is returned as is, without wrapping.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            // IncompatibleClassChangeError is the default; the checks below replace it for access,
            // missing-method and missing-field failures, so a NoSuchMethodException with no cause
            // becomes a NoSuchMethodError whose cause is that exception.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the exception's own cause when there is one, so the chain skips the
            // reflective wrapper.
            error.initCause((e.getCause() == null) ? e : e.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at each call, so checked throwables are rethrown
         * without being declared; the declared return type lets helpers write throw
         * Linkage.pass(te), which tells the compiler the catch block always exits.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T)t;
        }
    }
}
