/*
 * Handles four Bukkit events for SkyWars fun kits. A rod cast by a Seerue4uberKit holder computes
 * a velocity aimed from the player toward the hook. A flagged held item whose stored kit name
 * resolves to a SpeedyKit adds a potion effect on delayed moves. RelaxoKit holders have incoming
 * velocity reshaped and scaled by 0.35, and vehicle exits pass 0f to the fall-distance wrapper.
 * Most outside calls go through private static wrappers that link one call site per fixed index in
 * CallLinkage.cells and then call it with invokeExact.
 */
package net.galrevik.games.skywars.kit.impl.fun;

import static java.lang.invoke.MethodType.methodType;

import de.tr7zw.nbtapi.NBTItem;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.games.skywars.SkyWars;
import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.kit.Kit;
import net.galrevik.games.skywars.kit.impl.fun.impl.RelaxoKit;
import net.galrevik.games.skywars.kit.impl.fun.impl.Seerue4uberKit;
import net.galrevik.games.skywars.kit.impl.fun.impl.SpeedyKit;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Event listener whose handler overrides hold the game rules, while every private static helper
 * below them is plumbing that resolves and caches the method handles those handlers call.
 */
public class FunKitEventHandler extends BukkitHandler {

    /**
     * Runtime text table, indexed only through entries of constants and filled once by
     * initStrings; siteNames and bootstrap read from it, and the handlers use it for NBT keys and
     * a reflective method name.
     */
    private static String strings[];
    /**
     * Member descriptors that bootstrap splits into class name, member name, descriptor or type
     * index, and a kind field whose length selects the lookup; bootstrap picks the entry by
     * parsing its invokedName as an integer.
     */
    private static String siteNames[];
    /**
     * Integer table used as every array index and several numeric arguments in this class; it must
     * be filled before anything else in the static initializer reads it.
     */
    private static int constants[];
    /**
     * Field types for the getter and setter lookups in bootstrap, chosen by the integer in the
     * third part of a siteNames entry.
     */
    private static Class classes[];

    static {
        // Order matters: initStrings and the decrypt helpers index through constants, and
        // initSiteNames copies from strings, so running these out of order would read null arrays.
        initConstants();
        initStrings();
        initSiteNames();
    }

    /**
     * Builds siteNames by copying entries from strings into a permuted order, so a given siteNames
     * index and the strings index it copies from are usually different; the array length comes
     * from constants[7].
     */
    private static void initSiteNames() {
        siteNames = new String[constants[7]];
        siteNames[constants[8]] = strings[constants[6]];
        siteNames[constants[9]] = strings[constants[10]];
        siteNames[constants[11]] = strings[constants[12]];
        siteNames[constants[13]] = strings[constants[14]];
        siteNames[constants[15]] = strings[constants[16]];
        siteNames[constants[17]] = strings[constants[18]];
        siteNames[constants[19]] = strings[constants[20]];
        siteNames[constants[21]] = strings[constants[22]];
        siteNames[constants[23]] = strings[constants[24]];
        siteNames[constants[10]] = strings[constants[25]];
        siteNames[constants[26]] = strings[constants[27]];
        siteNames[constants[0]] = strings[constants[28]];
        siteNames[constants[29]] = strings[constants[13]];
        siteNames[constants[30]] = strings[constants[31]];
        siteNames[constants[32]] = strings[constants[21]];
        siteNames[constants[33]] = strings[constants[9]];
        siteNames[constants[34]] = strings[constants[26]];
        siteNames[constants[35]] = strings[constants[36]];
        siteNames[constants[12]] = strings[constants[37]];
        siteNames[constants[5]] = strings[constants[8]];
        siteNames[constants[3]] = strings[constants[38]];
        siteNames[constants[39]] = strings[constants[40]];
        siteNames[constants[27]] = strings[constants[32]];
        siteNames[constants[31]] = strings[constants[41]];
        siteNames[constants[42]] = strings[constants[35]];
        siteNames[constants[43]] = strings[constants[44]];
        siteNames[constants[1]] = strings[constants[19]];
        siteNames[constants[37]] = strings[constants[45]];
        siteNames[constants[46]] = strings[constants[15]];
        siteNames[constants[6]] = strings[constants[17]];
        siteNames[constants[45]] = strings[constants[43]];
        siteNames[constants[47]] = strings[constants[48]];
        siteNames[constants[14]] = strings[constants[23]];
        siteNames[constants[49]] = strings[constants[50]];
        siteNames[constants[51]] = strings[constants[52]];
        siteNames[constants[4]] = strings[constants[53]];
        siteNames[constants[54]] = strings[constants[46]];
        siteNames[constants[48]] = strings[constants[49]];
        siteNames[constants[24]] = strings[constants[29]];
        siteNames[constants[36]] = strings[constants[55]];
        siteNames[constants[56]] = strings[constants[51]];
        siteNames[constants[25]] = strings[constants[33]];
        siteNames[constants[22]] = strings[constants[11]];
        siteNames[constants[18]] = strings[constants[34]];
        siteNames[constants[57]] = strings[constants[39]];
        siteNames[constants[50]] = strings[constants[2]];
        siteNames[constants[44]] = strings[constants[57]];
        siteNames[constants[41]] = strings[constants[30]];
        siteNames[constants[55]] = strings[constants[42]];
        siteNames[constants[28]] = strings[constants[56]];
        siteNames[constants[58]] = strings[constants[54]];
        siteNames[constants[16]] = strings[constants[58]];
        siteNames[constants[52]] = strings[constants[47]];
        siteNames[constants[38]] = strings[constants[7]];
        siteNames[constants[20]] = strings[constants[59]];
        siteNames[constants[40]] = strings[constants[60]];
        siteNames[constants[2]] = strings[constants[61]];
        siteNames[constants[53]] = strings[constants[62]];
        // The classes array is sized by constants[6], but only five slots are filled; bootstrap
        // leaves any other index null when it looks up a field type.
        classes = new Class[constants[6]];
        // These five classes are the only field types bootstrap can pass to findGetter,
        // findStaticGetter, findSetter or findStaticSetter.
        classes[constants[5]] = XSound.class;
        classes[constants[0]] = XMaterial.class;
        classes[constants[1]] = PotionEffectType.class;
        classes[constants[3]] = PlayerFishEvent.State.class;
        classes[constants[4]] = Material.class;

    }

    /**
     * Decodes obj from Base64, decrypts it with a key derived from a digest of key, and returns
     * the UTF-8 text; any exception is printed and turns into a null result, so callers get null
     * rather than a thrown error.
     */
    private static String decryptDes(String obj, String key) {
        try {
            // Arrays.copyOf truncates or zero-pads the digest to constants[14] bytes, so the key
            // length no longer depends on the digest length.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[14]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // The cipher mode is taken from constants[3]; the same index also drives array slots
            // elsewhere, so changing that entry affects both uses.
            des.init(constants[3], keySpec);
            // Base64 decoding happens before the cipher runs, and the plaintext bytes are read
            // back as UTF-8; malformed Base64 raises IllegalArgumentException, which the catch
            // below turns into null.
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // The stack trace goes to standard error and the method then returns null, so a failed
            // entry shows up later as a null in strings.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills all 64 slots of constants from fixed integer expressions; it has no inputs and no side
     * effects beyond the array, so rerunning it only rebuilds the same values.
     */
    private static void initConstants() {
        // The length 64 matches the highest index written below (63); writing constants[64] would
        // throw ArrayIndexOutOfBoundsException during class initialization.
        constants = new int[64];
        constants[0] = (0xd ^ 0x4c ^ (0x27 ^ 0x22)) & (0x41 ^ 0x25 ^ (0x67 ^ 0x47) ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = 0x31 ^ 3;
        constants[3] = "  ".length();
        constants[4] = "   ".length();
        constants[5] = 26 + 45 - 11 + 104 ^ 59 + 115 - 93 + 79;
        constants[6] = 0x98 ^ 0x9d;
        constants[7] = 0x65 ^ 0x77 ^ (0x37 ^ 0x1f);
        constants[8] = 35 + 33 - 19 + 136 ^ 139 + 76 - 103 + 49;
        constants[9] = 0xd0 ^ 0x87 ^ (8 ^ 0x4b);
        constants[10] = 0x12 ^ 0x14;
        constants[11] = 0x1e ^ 0x43 ^ (0x4f ^ 0x3d);
        constants[12] = 0x30 ^ 0x37;
        constants[13] = 0x1d ^ 0x1a ^ (0x60 ^ 0x76);
        constants[14] = 0x48 ^ 0x40;
        constants[15] = 0x24 ^ 5;
        constants[16] = 0x4c ^ 0xb ^ (0x21 ^ 0x6f);
        constants[17] = 0x68 ^ 0x4a;
        constants[18] = 0x9f ^ 0x95;
        constants[19] = 116 + 125 - 157 + 106 ^ 79 + 141 - 119 + 60;
        constants[20] = 3 ^ 0x5d ^ (0x78 ^ 0x2d);
        constants[21] = 111 + 149 - 108 + 0 ^ 98 + 101 - 187 + 127;
        constants[22] = 0xf7 ^ 0xb8 ^ (0x40 ^ 3);
        constants[23] = 178 + 182 - 192 + 23 ^ 56 + 40 - 0 + 58;
        constants[24] = 147 + 122 - 69 + 6 ^ 25 + 97 - 38 + 111;
        constants[25] = 0xb6 ^ 0x9e ^ (0x1f ^ 0x39);
        constants[26] = 0x55 ^ 0x65 ^ (0x16 ^ 0x33);
        constants[27] = 0x35 ^ 0x46 ^ (0xc4 ^ 0xb8);
        constants[28] = 0x73 ^ 0x63;
        constants[29] = 0x38 ^ 0x13;
        constants[30] = 0x54 ^ 0x60;
        constants[31] = "   ".length() ^ (0x50 ^ 0x41);
        constants[32] = 0x53 ^ 0x48;
        constants[33] = 0xaa ^ 0x84;
        constants[34] = 0x64 ^ 0x38 ^ (0x5d ^ 0x31);
        constants[35] = 0xa2 ^ 0xbf;
        constants[36] = 31 + 103 - 94 + 93 ^ 3 + 143 - 97 + 98;
        constants[37] = 0x91 ^ 0x86;
        constants[38] = 31 + 76 - -19 + 91 ^ 97 + 123 - 49 + 21;
        constants[39] = 131 + 139 - 260 + 144 ^ 37 + 133 - 123 + 124;
        constants[40] = 0 ^ 0x1a;
        constants[41] = 0x91 ^ 0xa5 ^ (0x12 ^ 0x3a);
        constants[42] = 0xaf ^ 0x9a;
        constants[43] = 18 + 83 - -29 + 2 ^ 132 + 58 - 73 + 50;
        constants[44] = 0xa2 ^ 0x83 ^ (0xaa ^ 0x95);
        constants[45] = 0x92 ^ 0xb2;
        constants[46] = 0x94 ^ 0xbd;
        constants[47] = 0xc9 ^ 0xbf ^ (0x68 ^ 0x27);
        constants[48] = 0x4f ^ 0x6b;
        constants[49] = 0xb8 ^ 0xaa ^ (0x2f ^ 0x17);
        constants[50] = 0x77 ^ 0x5f ^ (0x71 ^ 0x7f);
        constants[51] = 0x8d ^ 0xa0;
        constants[52] = 0x37 ^ 0x10;
        constants[53] = 0xa9 ^ 0x81;
        constants[54] = 0xd9 ^ 0xa8 ^ (0x5e ^ 0x18);
        constants[55] = 0x67 ^ 0x6c ^ (0xb0 ^ 0x97);
        constants[56] = 0x36 ^ 0;
        constants[57] = 0x86 ^ 0xb5;
        constants[58] = 72 + 133 - 142 + 90 ^ 117 + 53 - 113 + 104;
        constants[59] = 123 + 104 - 144 + 169 ^ 31 + 176 - 130 + 122;
        constants[60] = 0x7d ^ 0x41;
        constants[61] = 3 ^ 0x3e;
        constants[62] = 0x70 ^ 0x4e;
        constants[63] = 0x96 ^ 0xa9;
    }

    /**
     * Decodes obj from Base64 into UTF-8 text, then XORs each char with the key char at position i
     * modulo the key length, cycling the key; for a two-char key, chars 0, 2 and 4 use key[0]
     * while chars 1 and 3 use key[1].
     */
    private static String decryptXor(String obj, String key) {
        // Base64 and UTF-8 decoding come first, so the XOR works on chars, not bytes; a multibyte
        // UTF-8 sequence becomes one char before it is mixed with the key.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // i and index both start from constants[0] and advance together, so the key position
        // always keeps the same offset from the text position.
        int i = constants[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;
        int index = constants[0];
        while (index < length) {
            char c = chars[index];
            // The XOR result is narrowed back to char, so the output is always as long as the
            // decoded input.
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
            index++;
        }
        return String.valueOf(sb);
    }

    /**
     * Runs for every vehicle exit without any game-enabled or kit check, unlike onPlayerFish.
     */
    @Override
    public void onVehicleExit(VehicleExitEvent rawEvent) {
        // The entity comes from cell 2 and the 0f goes through cell 0; if either site fails to
        // link, the cached LinkageError propagates out of this handler.
        setFallDistance(getExited(rawEvent), 0f);
    }

    @Override
    public void onPlayerFish(BukkitAPIPlayer apiPlayer, PlayerFishEvent rawEvent) {
        // Everything before the try block is outside the catch, so an exception in these gates
        // propagates to the caller instead of reaching printError.
        if (!isEnabled(getSkyWars())) return;
        // The cast assumes the game player for this API player is a SkyWarsPlayer; any other type
        // throws ClassCastException here.
        SkyWarsPlayer skyWarsPlayer = (SkyWarsPlayer) getGamePlayer(apiPlayer);
        ItemStack itemStack = getItemInHand(getBukkitPlayer(apiPlayer));
        // A null item ends handling before the material lookups, which never receive null.
        if (itemStack == null) return;
        XMaterial type = getXMaterial(itemStack);
        // Two separate gates: the material must differ from the cell 9 value and also equal the
        // cell 10 value.
        if (type == getIgnoredMaterial()) return;
        if (type != getRequiredMaterial()) {
            return;
        }
        // getKit (cell 11) decides the instanceof check, while the cast below uses getKitOf (cell
        // 13), a separately linked call on the same player.
        if (!(getKit(skyWarsPlayer) instanceof Seerue4uberKit)) {
            return;
        }
        // A true result from the (Seerue4uberKit, SkyWarsPlayer)boolean handle stops the pull.
        if (isHookDisabled((Seerue4uberKit) getKitOf(skyWarsPlayer), skyWarsPlayer)) {
            return;
        }
        NBTItem nbtItem = new NBTItem(itemStack);
        // The item's NBT must carry a true boolean under the key strings[constants[3]]; the
        // Boolean goes through a separate unboxing handle before the test.
        if (!unboxBoolean(getNbtBoolean(nbtItem, strings[constants[3]]))) return;
        try {
            // The method is looked up by name on the event's runtime class with a Class array
            // sized by constants[0], so it is found on whatever subclass Bukkit delivers.
            Method method = getMethod(getClassOf(rawEvent), strings[constants[4]], new Class[constants[0]]);
            // The reflective result is cast to Projectile; if it is not one, the
            // ClassCastException lands in the catch below and only printError runs.
            Projectile hook = (Projectile) invokeMethod(method, rawEvent, new Object[constants[0]]);
            // The pull runs when the fish state equals either expected state: the first is
            // compared with ==, the second through the (State,Object)boolean handle in cell 21.
            if (getFishState(rawEvent) == getExpectedState() || isStateEqual(getFishStateOf(rawEvent), getOtherExpectedState())) {
                // only pull the player when the block below the hook is not the excluded type
                if (getBlockType(getBlockAt(getWorld(getPlayer(skyWarsPlayer)), getBlockX(getLocation(hook)), getBlockY(getLocationOf(hook)) - constants[1],
                        getBlockZ(getLocationFrom(hook)))) != getExcludedBlockType()) {
                    // playerLocation is later changed, used for the teleport, and then used as the
                    // start point for the distance and direction, so the same object carries the
                    // raised y into the math.
                    Location playerLocation = getLocationOfPlayer(getPlayerOf(skyWarsPlayer));
                    Location hookLocation = getLocationOfProjectile(hook);
                    // The player location's y is raised by 0.5 before the distance is measured, so
                    // d and the vertical difference below are taken from the raised point.
                    setLocationY(playerLocation, getY(playerLocation) + 0.5D);
                    // The teleport result is ignored, and the velocity is computed regardless of
                    // whether it succeeded.
                    teleport(getPlayerOfKit(skyWarsPlayer), playerLocation);
                    playSound(getApiPlayer(skyWarsPlayer), getKitSound());
                    // g is negative, so the -0.5 * g * d term below adds 0.04 upward per block of
                    // distance; at d = 10 that is +0.4.
                    double g = -0.08D;
                    // d is used both as the divisor that turns the offset into a direction and as
                    // the factor that grows the speed with range.
                    double d = distance(hookLocation, playerLocation);
                    //Velocity calculation
                    double velX = (1.0D + 0.07D * d) * (getX(hookLocation) - getXOf(playerLocation))
                            / d;
                    // With dx = 3 and dy = 4, so d = 5, velY = (1 + 0.15) * 4 / 5 + 0.04 * 5 =
                    // 0.92 + 0.2 = 1.12, while velX = 1.35 * 3 / 5 = 0.81.
                    double velY = (1.0D + 0.03D * d) * (getYOf(hookLocation) - getYOfPlayer(playerLocation)) / d
                            - 0.5D * g * d;
                    // z uses the same 0.07-per-block growth as x, so the horizontal direction
                    // keeps the hook's bearing from the player.
                    double velZ = (1.0D + 0.07D * d) * (getZ(hookLocation) - getZOf(playerLocation))
                            / d;
                    // The current velocity vector is fetched only to be overwritten on all three
                    // axes through cells 54 to 56; the returned vectors are ignored and v itself
                    // is passed on.
                    Vector v = getVelocity(getPlayerOfVector(skyWarsPlayer));
                    setX(v, velX);
                    setY(v, velY);
                    setZ(v, velZ);
                    // The player whose velocity is set comes from cell 58, a separate lookup from
                    // the one in cell 53 that supplied v.
                    setVelocity(getPlayerOfVelocity(skyWarsPlayer), v);
                    // The kit use runs only after the velocity call returns; if an exception is
                    // thrown earlier, it is skipped.
                    useKit((Seerue4uberKit) getKitOfPlayer(skyWarsPlayer), skyWarsPlayer);

                }
            }
        } catch (Exception e) {
            // Only Exception is caught, so a cached LinkageError from an unlinked site is not
            // caught here, while checked exceptions passed through CallLinkage.pass are.
            printError(e);
            return;
        }
    }

    @Override
    public void onPlayerVelocity(BukkitAPIPlayer apiPlayer, Vector vector, PlayerVelocityEvent rawEvent) {
        // The cast to SkyWarsPlayer throws ClassCastException for any other game player type, and
        // nothing in this handler catches it.
        SkyWarsPlayer skyWarsPlayer = (SkyWarsPlayer) getGamePlayerOf(apiPlayer);
        if (!(getKitOfVelocity(skyWarsPlayer) instanceof RelaxoKit)) {
            return;
        }
        // The incoming vector goes through resetAxisOf, then resetAxis, both with constants[0],
        // then multiply with 0.35; the result replaces the event velocity through cell 64.
        setVelocity(rawEvent, multiply(resetAxis(resetAxisOf(vector, constants[0]), constants[0]), 0.35D));
    }

    /**
     * Follows the same decode and decrypt flow as decryptDes, but passes the full digest to
     * SecretKeySpec without resizing; any exception is printed and returns null.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(constants[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPlayerDelayedMove(BukkitAPIPlayer apiPlayer, PlayerMoveEvent rawEvent) {
        // The item is read from the player's inventory through cells 70, 69 and 68, not through
        // cell 6 as onPlayerFish does.
        ItemStack itemStack = getItemInHandOf(getInventory(getBukkitPlayerOf(apiPlayer)));
        if (itemStack == null) return;
        // The excluded check compares the XMaterial mapped from the item's Material, through cells
        // 72 and 71, with the cell 73 value.
        if (getXMaterialOf(getType(itemStack)) == getExcludedXMaterial()) return;
        NBTItem nbtItem = new NBTItem(itemStack);
        // This flag uses key strings[constants[0]], which is a different key from the one
        // onPlayerFish reads, so the two features are flagged independently.
        if (!unboxBooleanOf(getNbtBooleanOf(nbtItem, strings[constants[0]]))) return;
        // The kit is resolved from a name stored in the item's NBT under strings[constants[1]],
        // not from the player's selected kit.
        Kit kit = getKitByName(getNbtString(nbtItem, strings[constants[1]]));
        if (!(kit instanceof SpeedyKit)) {
            return;
        }
        // PotionEffect takes type, duration in ticks and amplifier, here constants[2] and
        // constants[3]; each qualifying move reissues the effect.
        addPotionEffect(getBukkitPlayerOfEffect(apiPlayer), new PotionEffect(getKitEffectType(), constants[2], constants[3]));
    }

    /**
     * Fills strings from the three decrypt helpers, each slot through a constants index; a helper
     * that fails leaves null in its slot, and that null reaches siteNames unchanged.
     */
    private static void initStrings() {
        // The array length comes from constants[63]; every index written below must stay under it,
        // or class initialization fails.
        strings = new String[constants[63]];
        strings[constants[0]] = decryptXor("", "");
        strings[constants[1]] = decryptXor("", "");
        strings[constants[3]] = decryptDes("", "");
        strings[constants[4]] = decryptDes("", "");
        strings[constants[5]] = decryptXor("", "");
        strings[constants[6]] = decryptCipher("", "");
        strings[constants[10]] = decryptDes("", "");
        strings[constants[12]] = decryptCipher("", "");
        strings[constants[14]] = decryptXor("", "");
        strings[constants[16]] = decryptDes("", "");
        strings[constants[18]] = decryptXor("", "");
        strings[constants[20]] = decryptCipher("", "");
        strings[constants[22]] = decryptCipher("", "");
        strings[constants[24]] = decryptCipher("", "");
        strings[constants[25]] = decryptDes("", "");
        strings[constants[27]] = decryptXor("", "");
        strings[constants[28]] = decryptCipher("", "");
        strings[constants[13]] = decryptCipher("", "");
        strings[constants[31]] = decryptXor("", "");
        strings[constants[21]] = decryptCipher("", "");
        strings[constants[9]] = decryptXor("", "");
        strings[constants[26]] = decryptCipher("", "");
        strings[constants[36]] = decryptDes("", "");
        strings[constants[37]] = decryptCipher("", "");
        strings[constants[8]] = decryptDes("", "");
        strings[constants[38]] = decryptCipher("", "");
        strings[constants[40]] = decryptCipher("", "");
        strings[constants[32]] = decryptCipher("", "");
        strings[constants[41]] = decryptDes("", "");
        strings[constants[35]] = decryptXor("", "");
        strings[constants[44]] = decryptDes("", "");
        strings[constants[19]] = decryptXor("", "");
        strings[constants[45]] = decryptCipher("", "");
        strings[constants[15]] = decryptDes("", "");
        strings[constants[17]] = decryptCipher("", "");
        strings[constants[43]] = decryptCipher("", "");
        strings[constants[48]] = decryptCipher("", "");
        strings[constants[23]] = decryptXor("", "");
        strings[constants[50]] = decryptCipher("", "");
        strings[constants[52]] = decryptXor("", "");
        strings[constants[53]] = decryptDes("", "");
        strings[constants[46]] = decryptXor("", "");
        strings[constants[49]] = decryptCipher("", "");
        strings[constants[29]] = decryptCipher("", "");
        strings[constants[55]] = decryptDes("", "");
        strings[constants[51]] = decryptCipher("", "");
        strings[constants[33]] = decryptXor("", "");
        strings[constants[11]] = decryptXor("", "");
        strings[constants[34]] = decryptXor("", "");
        strings[constants[39]] = decryptCipher("", "");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[57]] = decryptCipher("", "");
        strings[constants[30]] = decryptCipher("", "");
        strings[constants[42]] = decryptCipher("", "");
        strings[constants[56]] = decryptCipher("", "");
        strings[constants[54]] = decryptXor("", "");
        strings[constants[58]] = decryptXor("", "");
        strings[constants[47]] = decryptXor("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[59]] = decryptXor("", "");
        strings[constants[60]] = decryptDes("", "");
        strings[constants[61]] = decryptXor("", "");
        strings[constants[62]] = decryptCipher("", "");
    }

    /**
     * Bootstrap method for the cached call sites: it picks the siteNames entry numbered by
     * invokedName, splits it with strings[constants[5]] as the separator, and returns a
     * ConstantCallSite, or null if anything fails.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String invokedName, MethodType invokedType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // Integer.parseInt throws NumberFormatException for a non-numeric name; the catch
            // below turns that into a null return.
            String[] split =
                    siteNames[Integer.parseInt(invokedName)].split(strings[constants[5]]);
            // The class is loaded by name with Class.forName, using this class's defining loader,
            // and it is initialized.
            Class<?> classIn = Class.forName(split[constants[0]]);
            String name = split[constants[1]];
            MethodHandle methodHandle = null;
            // Only the length of part four matters, not its content; that length picks among
            // virtual method, static method, getter, static getter, setter and static setter.
            int length = split[constants[4]].length();
            // For method kinds, part three is a JVM method descriptor resolved against this
            // class's loader; for field kinds it is instead an integer index into classes.
            if (length <= constants[3]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(split[constants[3]],
                        FunKitEventHandler.class.getClassLoader());
                // Equality with constants[3] selects findVirtual, and any shorter length selects
                // findStatic; both look up through the caller's Lookup, so the caller's access
                // rules apply.
                if (length == constants[3]) {
                    methodHandle = caller.findVirtual(classIn, name, methodType);
                } else {
                    methodHandle = caller.findStatic(classIn, name, methodType);
                }
            } else {
                // A non-numeric part three, or an index past the end of classes, throws here and
                // ends in the null return.
                Class typeLookup = classes[Integer.parseInt(split[constants[3]])];
                // The field kinds are chosen in this order: getter at constants[4], static getter
                // at constants[5], setter at constants[6], and static setter for any other length.
                if (length == constants[4]) {
                    methodHandle = caller.findGetter(classIn, name, typeLookup);
                } else if (length == constants[5]) {
                    methodHandle = caller.findStaticGetter(classIn, name, typeLookup);
                } else if (length == constants[6]) {
                    methodHandle = caller.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = caller.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // ConstantCallSite fixes the target permanently, which is what lets each wrapper cache
            // the site once and never relink it.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Lookup failures are printed, then null is returned; CallLinkage.link rejects the
            // null with a ClassCastException, which it wraps in BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Uses cell 0 with the (LivingEntity,float)void type from methodType1; onVehicleExit is its
     * only caller and passes 0f. The first call links the site, and every later call reuses the
     * cached one.
     */
    private static void setFallDistance(LivingEntity entity, float distance) {
        // A null cell means no result has been stored yet; after the first store, success or
        // failure, the cell is never null again.
        CallLinkage<CallSite> linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(0, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType1()), null);
            } catch (LinkageError ex) {
                // A LinkageError, including the BootstrapMethodError produced by link, is stored
                // as the cell's permanent result, so every later call rethrows it without trying
                // again.
                linked = CallLinkage.keep(0, null, ex);
            }
        }
        // invokeExact requires the static argument types entity and float to match the linked type
        // exactly; any difference throws WrongMethodTypeException.
        try {
            (linked.get()).getTarget().invokeExact(entity, distance);
        } catch (Throwable ex) {
            // pass rethrows the target's throwable unchanged, checked or not; the throw keyword
            // only satisfies the compiler, because pass never returns.
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Caches the handle for the bootstrap method in cell 1, the only cell that holds a
     * MethodHandle rather than a CallSite; every other wrapper calls this before linking its own
     * cell.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage<MethodHandle> linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(1, MethodHandles.lookup().findStatic(FunKitEventHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // Reflective lookup exceptions become LinkageErrors through failure, so they can
                // be stored and rethrown like the other cells' errors.
                linked = CallLinkage.keep(1, null, CallLinkage.failure(ex));
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(1, null, ex);
            }
        }
        // get either returns the cached handle or rethrows the stored error on every call.
        return (linked.get());
    }

    /**
     * Signature used to find the bootstrap method; it has to stay in step with bootstrap's
     * declared parameters and return type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Lookup.class, String.class, MethodType.class};
        return methodType(CallSite.class, parameters);
    }

    /**
     * (LivingEntity, float) returning void; only cell 0 uses it.
     */
    private static MethodType methodType1() {
        Class<?>[] parameters = {LivingEntity.class, float.class};
        return methodType(void.class, parameters);
    }

    /**
     * Supplies the entity onVehicleExit passes to setFallDistance, through cell 2 typed
     * (VehicleExitEvent)LivingEntity; the cast to LivingEntity matches the return type so
     * invokeExact accepts it.
     */
    private static LivingEntity getExited(VehicleExitEvent event) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(2, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(2, null, ex);
            }
        }
        try {
            return (LivingEntity) (linked.get()).getTarget().invokeExact(event);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (VehicleExitEvent) returning LivingEntity; only cell 2 uses it.
     */
    private static MethodType methodType2() {
        Class<?>[] parameters = {VehicleExitEvent.class};
        return methodType(LivingEntity.class, parameters);
    }

    /**
     * Gate at the top of onPlayerFish through cell 3; a false result ends the handler before any
     * player lookup.
     */
    private static boolean isEnabled(SkyWars value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(3, null, ex);
            }
        }
        try {
            // The (boolean) cast must be the primitive to match methodType3; casting to Boolean
            // would fail the exact type check.
            return (boolean) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (SkyWars) returning boolean; only cell 3 uses it.
     */
    private static MethodType methodType3() {
        Class<?>[] parameters = {SkyWars.class};
        return methodType(boolean.class, parameters);
    }

    /**
     * Takes no arguments and supplies the SkyWars value checked by isEnabled, through cell 4.
     */
    private static SkyWars getSkyWars() {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(4, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(4, null, ex);
            }
        }
        try {
            return (SkyWars) (linked.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * No parameters, returning SkyWars; only cell 4 uses it.
     */
    private static MethodType methodType4() {
        Class<?>[] parameters = {};
        return methodType(SkyWars.class, parameters);
    }

    /**
     * Cell 5 maps the API player to the game player that onPlayerFish casts to SkyWarsPlayer;
     * getGamePlayerOf does the same mapping through its own cell 62 for onPlayerVelocity.
     */
    private static AbstractGamePlayer getGamePlayer(BukkitAPIPlayer value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(5, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(5, null, ex);
            }
        }
        try {
            return (AbstractGamePlayer) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (BukkitAPIPlayer) returning AbstractGamePlayer; it is shared by cells 5 and 62, and each of
     * them links separately.
     */
    private static MethodType methodType5() {
        Class<?>[] parameters = {BukkitAPIPlayer.class};
        return methodType(AbstractGamePlayer.class, parameters);
    }

    /**
     * Cell 6 gives onPlayerFish its held item; a null result is checked by the caller before any
     * material lookup.
     */
    private static ItemStack getItemInHand(Player value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(6, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType6()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(6, null, ex);
            }
        }
        try {
            return (ItemStack) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Player) returning ItemStack; only cell 6 uses it.
     */
    private static MethodType methodType6() {
        Class<?>[] parameters = {Player.class};
        return methodType(ItemStack.class, parameters);
    }

    /**
     * Cell 7 converts the API player into the Bukkit Player passed to getItemInHand in
     * onPlayerFish.
     */
    private static Player getBukkitPlayer(BukkitAPIPlayer value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(7, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType7()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(7, null, ex);
            }
        }
        try {
            return (Player) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (BukkitAPIPlayer) returning Player; it is shared by cells 7, 70 and 79, one for each place a
     * Bukkit player is needed.
     */
    private static MethodType methodType7() {
        Class<?>[] parameters = {BukkitAPIPlayer.class};
        return methodType(Player.class, parameters);
    }

    /**
     * Cell 8 maps the held ItemStack to the XMaterial that onPlayerFish compares by identity
     * against cells 9 and 10.
     */
    private static XMaterial getXMaterial(ItemStack value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(8, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType8()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(8, null, ex);
            }
        }
        try {
            return (XMaterial) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (ItemStack) returning XMaterial; only cell 8 uses it.
     */
    private static MethodType methodType8() {
        Class<?>[] parameters = {ItemStack.class};
        return methodType(XMaterial.class, parameters);
    }

    /**
     * Zero-argument source, through cell 9, of the XMaterial that makes onPlayerFish return early
     * when the held material equals it.
     */
    private static XMaterial getIgnoredMaterial() {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(9, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType9()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(9, null, ex);
            }
        }
        try {
            return (XMaterial) (linked.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * No parameters, returning XMaterial; it is shared by cells 9, 10 and 73.
     */
    private static MethodType methodType9() {
        Class<?>[] parameters = {};
        return methodType(XMaterial.class, parameters);
    }

    /**
     * Cell 10 supplies the only XMaterial that lets onPlayerFish continue; it shares methodType9
     * with cell 9 but links on its own.
     */
    private static XMaterial getRequiredMaterial() {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(10, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType9()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(10, null, ex);
            }
        }
        try {
            return (XMaterial) (linked.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 11 yields the kit used in the Seerue4uberKit instanceof test in onPlayerFish.
     */
    private static Kit getKit(SkyWarsPlayer value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(11, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType10()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(11, null, ex);
            }
        }
        try {
            return (Kit) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (SkyWarsPlayer) returning Kit; it is shared by cells 11, 13, 60 and 63, so four separate kit
     * lookups exist.
     */
    private static MethodType methodType10() {
        Class<?>[] parameters = {SkyWarsPlayer.class};
        return methodType(Kit.class, parameters);
    }

    /**
     * Cell 12 takes the kit and player and returns true to cancel the hook pull before the NBT
     * check.
     */
    private static boolean isHookDisabled(Seerue4uberKit kit, SkyWarsPlayer player) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(12, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType11()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(12, null, ex);
            }
        }
        try {
            return (boolean) (linked.get()).getTarget().invokeExact(kit, player);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Seerue4uberKit, SkyWarsPlayer) returning boolean; only cell 12 uses it.
     */
    private static MethodType methodType11() {
        Class<?>[] parameters = {Seerue4uberKit.class, SkyWarsPlayer.class};
        return methodType(boolean.class, parameters);
    }

    /**
     * Cell 13 supplies the kit that onPlayerFish casts to Seerue4uberKit for the isHookDisabled
     * call; the cast throws if this result is not that type.
     */
    private static Kit getKitOf(SkyWarsPlayer value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(13, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType10()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(13, null, ex);
            }
        }
        try {
            return (Kit) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 14 converts the NBT Boolean into the primitive tested in onPlayerFish; what happens
     * with a null Boolean depends on the linked target.
     */
    private static boolean unboxBoolean(Boolean value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(14, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(14, null, ex);
            }
        }
        try {
            return (boolean) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Boolean) returning boolean; it is shared by cells 14 and 74.
     */
    private static MethodType methodType12() {
        Class<?>[] parameters = {Boolean.class};
        return methodType(boolean.class, parameters);
    }

    /**
     * Cell 15 reads a Boolean from the NBTItem under the given key; onPlayerFish passes
     * strings[constants[3]].
     */
    private static Boolean getNbtBoolean(NBTItem value, String key) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(15, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType13()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(15, null, ex);
            }
        }
        try {
            return (Boolean) (linked.get()).getTarget().invokeExact(value, key);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (NBTItem, String) returning Boolean; it is shared by cells 15 and 75.
     */
    private static MethodType methodType13() {
        Class<?>[] parameters = {NBTItem.class, String.class};
        return methodType(Boolean.class, parameters);
    }

    /**
     * Cell 16 returns a reflective Method for a class, a name and parameter types; onPlayerFish
     * uses it to fetch the hook accessor from the event class.
     */
    private static Method getMethod(Class value, String name, Class[] parametersType) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(16, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType14()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(16, null, ex);
            }
        }
        try {
            // The Class array is passed as a single argument, not spread, because invokeExact
            // matches it against the Class[] parameter in methodType14.
            return (Method) (linked.get()).getTarget().invokeExact(value, name, parametersType);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Class, String, Class[]) returning Method; only cell 16 uses it.
     */
    private static MethodType methodType14() {
        Class<?>[] parameters = {Class.class, String.class, Class[].class};
        return methodType(Method.class, parameters);
    }

    /**
     * Cell 17 returns the runtime class of any object, which onPlayerFish hands to getMethod.
     */
    private static Class getClassOf(Object value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(17, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType15()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(17, null, ex);
            }
        }
        try {
            return (Class) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Object) returning Class; only cell 17 uses it.
     */
    private static MethodType methodType15() {
        Class<?>[] parameters = {Object.class};
        return methodType(Class.class, parameters);
    }

    /**
     * Cell 18 invokes a reflective Method on a receiver with an argument array; onPlayerFish casts
     * the result to Projectile.
     */
    private static Object invokeMethod(Method method, Object value, Object[] parameters) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(18, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType16()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(18, null, ex);
            }
        }
        try {
            // The (Object) cast is needed even though the value is already an Object, because
            // invokeExact checks the call's return type against methodType16.
            return (Object) (linked.get()).getTarget().invokeExact(method, value, parameters);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Method, Object, Object[]) returning Object; only cell 18 uses it.
     */
    private static MethodType methodType16() {
        Class<?>[] parameters = {Method.class, Object.class, Object[].class};
        return methodType(Object.class, parameters);
    }

    /**
     * Cell 19 gives the fish state that onPlayerFish compares with == against the cell 20 value.
     */
    private static PlayerFishEvent.State getFishState(PlayerFishEvent value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(19, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType17()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(19, null, ex);
            }
        }
        try {
            return (PlayerFishEvent.State) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (PlayerFishEvent) returning PlayerFishEvent.State; it is shared by cells 19 and 22.
     */
    private static MethodType methodType17() {
        Class<?>[] parameters = {PlayerFishEvent.class};
        return methodType(PlayerFishEvent.State.class, parameters);
    }

    /**
     * Zero-argument source, through cell 20, of the first state that triggers the pull.
     */
    private static PlayerFishEvent.State getExpectedState() {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(20, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType18()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(20, null, ex);
            }
        }
        try {
            return (PlayerFishEvent.State) (linked.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * No parameters, returning PlayerFishEvent.State; it is shared by cells 20 and 23.
     */
    private static MethodType methodType18() {
        Class<?>[] parameters = {};
        return methodType(PlayerFishEvent.State.class, parameters);
    }

    /**
     * Cell 21 compares a state with another object, used for the second trigger state; its
     * parameter typed as Object makes it an equals-style check rather than a reference comparison.
     */
    private static boolean isStateEqual(PlayerFishEvent.State state, Object other) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(21, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType19()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(21, null, ex);
            }
        }
        try {
            return (boolean) (linked.get()).getTarget().invokeExact(state, other);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (PlayerFishEvent.State, Object) returning boolean; only cell 21 uses it.
     */
    private static MethodType methodType19() {
        Class<?>[] parameters = {PlayerFishEvent.State.class, Object.class};
        return methodType(boolean.class, parameters);
    }

    /**
     * Cell 22 reads the fish state again for the second comparison; it is a separate call from
     * cell 19, so each comparison uses its own read.
     */
    private static PlayerFishEvent.State getFishStateOf(PlayerFishEvent value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(22, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType17()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(22, null, ex);
            }
        }
        try {
            return (PlayerFishEvent.State) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 23 supplies the second trigger state, passed as the Object argument of isStateEqual.
     */
    private static PlayerFishEvent.State getOtherExpectedState() {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(23, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType18()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(23, null, ex);
            }
        }
        try {
            return (PlayerFishEvent.State) (linked.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 24 returns the Material of the block under the hook, which onPlayerFish compares by
     * identity against the cell 34 value.
     */
    private static Material getBlockType(Block value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(24, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType20()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(24, null, ex);
            }
        }
        try {
            return (Material) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Block) returning Material; only cell 24 uses it.
     */
    private static MethodType methodType20() {
        Class<?>[] parameters = {Block.class};
        return methodType(Material.class, parameters);
    }

    /**
     * Cell 25 resolves a Block from a World and three integer block coordinates; onPlayerFish
     * passes the hook's block x and z with the y reduced by constants[1].
     */
    private static Block getBlockAt(World obj, int x, int y, int z) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(25, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType21()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(25, null, ex);
            }
        }
        try {
            // x, y and z must stay primitive ints for invokeExact to accept the call against
            // methodType21.
            return (Block) (linked.get()).getTarget().invokeExact(obj, x, y, z);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (World, int, int, int) returning Block; only cell 25 uses it.
     */
    private static MethodType methodType21() {
        Class<?>[] parameters = {World.class, int.class, int.class, int.class};
        return methodType(Block.class, parameters);
    }

    /**
     * Cell 26 gives the World in which onPlayerFish looks up the block under the hook, taken from
     * the player rather than from the hook.
     */
    private static World getWorld(Player value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(26, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType22()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(26, null, ex);
            }
        }
        try {
            return (World) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Player) returning World; only cell 26 uses it.
     */
    private static MethodType methodType22() {
        Class<?>[] parameters = {Player.class};
        return methodType(World.class, parameters);
    }

    /**
     * Cell 27 turns the SkyWarsPlayer into the Player whose world is used for the block lookup.
     */
    private static Player getPlayer(SkyWarsPlayer value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(27, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType23()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(27, null, ex);
            }
        }
        try {
            return (Player) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (SkyWarsPlayer) returning Player; it is shared by cells 27, 36, 41, 53 and 58, and each
     * links separately.
     */
    private static MethodType methodType23() {
        Class<?>[] parameters = {SkyWarsPlayer.class};
        return methodType(Player.class, parameters);
    }

    /**
     * Cell 28 returns an integer block x from a Location, used as the first coordinate of the
     * block check.
     */
    private static int getBlockX(Location value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(28, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType24()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(28, null, ex);
            }
        }
        try {
            // The primitive (int) cast matches methodType24 exactly; a boxed Integer cast would
            // throw WrongMethodTypeException.
            return (int) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Location) returning int; it is shared by the block x, y and z cells 28, 30 and 32.
     */
    private static MethodType methodType24() {
        Class<?>[] parameters = {Location.class};
        return methodType(int.class, parameters);
    }

    /**
     * Cell 29 supplies the hook Location read for the x coordinate of the block check.
     */
    private static Location getLocation(Projectile value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(29);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(29, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType25()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(29, null, ex);
            }
        }
        try {
            return (Location) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Projectile) returning Location; it is shared by cells 29, 31, 33 and 37, so the hook
     * location is fetched four times.
     */
    private static MethodType methodType25() {
        Class<?>[] parameters = {Projectile.class};
        return methodType(Location.class, parameters);
    }

    /**
     * Cell 30 returns the integer block y, from which onPlayerFish subtracts constants[1] before
     * the block lookup.
     */
    private static int getBlockY(Location value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(30);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(30, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType24()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(30, null, ex);
            }
        }
        try {
            return (int) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 31 fetches the hook Location again, this time for the y coordinate.
     */
    private static Location getLocationOf(Projectile value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(31);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(31, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType25()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(31, null, ex);
            }
        }
        try {
            return (Location) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 32 returns the integer block z used as the last coordinate of the block lookup.
     */
    private static int getBlockZ(Location value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(32);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(32, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType24()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(32, null, ex);
            }
        }
        try {
            return (int) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 33 supplies the hook Location once more, for the z coordinate.
     */
    private static Location getLocationFrom(Projectile value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(33);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(33, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType25()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(33, null, ex);
            }
        }
        try {
            return (Location) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Zero-argument source, through cell 34, of the Material that blocks the pull when found under
     * the hook.
     */
    private static Material getExcludedBlockType() {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(34);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(34, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType26()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(34, null, ex);
            }
        }
        try {
            return (Material) (linked.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * No parameters, returning Material; only cell 34 uses it.
     */
    private static MethodType methodType26() {
        Class<?>[] parameters = {};
        return methodType(Material.class, parameters);
    }

    /**
     * Cell 35 gives the player Location that is raised, used for the teleport, and then used as
     * the start point of the velocity math.
     */
    private static Location getLocationOfPlayer(Player value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(35);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(35, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType27()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(35, null, ex);
            }
        }
        try {
            return (Location) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Player) returning Location; only cell 35 uses it.
     */
    private static MethodType methodType27() {
        Class<?>[] parameters = {Player.class};
        return methodType(Location.class, parameters);
    }

    /**
     * Cell 36 supplies the Player whose location starts the pull computation.
     */
    private static Player getPlayerOf(SkyWarsPlayer value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(36);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(36, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType23()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(36, null, ex);
            }
        }
        try {
            return (Player) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 37 supplies the hook Location used as the target of the distance and direction math.
     */
    private static Location getLocationOfProjectile(Projectile value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(37);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(37, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType25()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(37, null, ex);
            }
        }
        try {
            return (Location) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 38 writes a y value into a Location; onPlayerFish passes the current y plus 0.5.
     */
    private static void setLocationY(Location value, double y) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(38);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(38, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType28()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(38, null, ex);
            }
        }
        try {
            (linked.get()).getTarget().invokeExact(value, y);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Location, double) returning void; only cell 38 uses it.
     */
    private static MethodType methodType28() {
        Class<?>[] parameters = {Location.class, double.class};
        return methodType(void.class, parameters);
    }

    /**
     * Cell 39 reads the player location's y before the 0.5 raise.
     */
    private static double getY(Location value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(39);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(39, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType29()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(39, null, ex);
            }
        }
        try {
            // The primitive (double) cast matches methodType29; all seven coordinate readers
            // depend on that exact return type.
            return (double) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Location) returning double; it is shared by cells 39 and 46 to 51, so each coordinate read
     * links separately.
     */
    private static MethodType methodType29() {
        Class<?>[] parameters = {Location.class};
        return methodType(double.class, parameters);
    }

    /**
     * Cell 40 takes a Player and a target Location and returns a boolean that onPlayerFish
     * ignores.
     */
    private static boolean teleport(Player value, Location location) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(40);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(40, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType30()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(40, null, ex);
            }
        }
        try {
            return (boolean) (linked.get()).getTarget().invokeExact(value, location);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Player, Location) returning boolean; only cell 40 uses it.
     */
    private static MethodType methodType30() {
        Class<?>[] parameters = {Player.class, Location.class};
        return methodType(boolean.class, parameters);
    }

    /**
     * Cell 41 supplies the Player passed to the teleport, through its own lookup rather than
     * reusing the cell 36 result.
     */
    private static Player getPlayerOfKit(SkyWarsPlayer value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(41);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(41, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType23()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(41, null, ex);
            }
        }
        try {
            return (Player) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 42 takes an API player and an XSound and returns nothing; in onPlayerFish it runs
     * between the teleport and the velocity math.
     */
    private static void playSound(BukkitAPIPlayer value, XSound sound) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(42);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(42, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType31()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(42, null, ex);
            }
        }
        try {
            (linked.get()).getTarget().invokeExact(value, sound);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (BukkitAPIPlayer, XSound) returning void; only cell 42 uses it.
     */
    private static MethodType methodType31() {
        Class<?>[] parameters = {BukkitAPIPlayer.class, XSound.class};
        return methodType(void.class, parameters);
    }

    /**
     * Cell 43 turns the SkyWarsPlayer back into the API player that receives the sound.
     */
    private static BukkitAPIPlayer getApiPlayer(SkyWarsPlayer value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(43);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(43, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType32()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(43, null, ex);
            }
        }
        try {
            return (BukkitAPIPlayer) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (SkyWarsPlayer) returning BukkitAPIPlayer; only cell 43 uses it.
     */
    private static MethodType methodType32() {
        Class<?>[] parameters = {SkyWarsPlayer.class};
        return methodType(BukkitAPIPlayer.class, parameters);
    }

    /**
     * Zero-argument source, through cell 44, of the XSound played on a successful pull.
     */
    private static XSound getKitSound() {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(44);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(44, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType33()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(44, null, ex);
            }
        }
        try {
            return (XSound) (linked.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * No parameters, returning XSound; only cell 44 uses it.
     */
    private static MethodType methodType33() {
        Class<?>[] parameters = {};
        return methodType(XSound.class, parameters);
    }

    /**
     * Cell 45 returns the distance d between the hook location and the raised player location; d
     * both divides the offsets and scales the speed.
     */
    private static double distance(Location location, Location other) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(45);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(45, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType34()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(45, null, ex);
            }
        }
        try {
            return (double) (linked.get()).getTarget().invokeExact(location, other);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Location, Location) returning double; only cell 45 uses it.
     */
    private static MethodType methodType34() {
        Class<?>[] parameters = {Location.class, Location.class};
        return methodType(double.class, parameters);
    }

    /**
     * Cell 46 reads the hook x, the first term of the x offset in velX.
     */
    private static double getX(Location value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(46);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(46, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType29()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(46, null, ex);
            }
        }
        try {
            return (double) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 47 reads the player x, subtracted from the hook x in velX.
     */
    private static double getXOf(Location value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(47);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(47, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType29()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(47, null, ex);
            }
        }
        try {
            return (double) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 48 reads the hook y for the vertical offset in velY.
     */
    private static double getYOf(Location value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(48);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(48, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType29()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(48, null, ex);
            }
        }
        try {
            return (double) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 49 reads the player y after the 0.5 raise, subtracted in velY.
     */
    private static double getYOfPlayer(Location value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(49);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(49, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType29()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(49, null, ex);
            }
        }
        try {
            return (double) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 50 reads the hook z for velZ.
     */
    private static double getZ(Location value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(50);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(50, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType29()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(50, null, ex);
            }
        }
        try {
            return (double) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 51 reads the player z, subtracted from the hook z in velZ.
     */
    private static double getZOf(Location value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(51);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(51, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType29()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(51, null, ex);
            }
        }
        try {
            return (double) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 52 returns the player's current Vector, which onPlayerFish then overwrites on all three
     * axes.
     */
    private static Vector getVelocity(Player value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(52);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(52, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType35()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(52, null, ex);
            }
        }
        try {
            return (Vector) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Player) returning Vector; only cell 52 uses it.
     */
    private static MethodType methodType35() {
        Class<?>[] parameters = {Player.class};
        return methodType(Vector.class, parameters);
    }

    /**
     * Cell 53 supplies the Player whose Vector is read for reuse.
     */
    private static Player getPlayerOfVector(SkyWarsPlayer value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(53);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(53, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType23()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(53, null, ex);
            }
        }
        try {
            return (Player) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 54 writes x on the Vector and returns a Vector that onPlayerFish discards, so it relies
     * on the argument being changed in place.
     */
    private static Vector setX(Vector obj, double x) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(54);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(54, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType36()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(54, null, ex);
            }
        }
        try {
            return (Vector) (linked.get()).getTarget().invokeExact(obj, x);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Vector, double) returning Vector; it is shared by setX, setY, setZ and multiply in cells
     * 54, 55, 56 and 65.
     */
    private static MethodType methodType36() {
        Class<?>[] parameters = {Vector.class, double.class};
        return methodType(Vector.class, parameters);
    }

    /**
     * Cell 55 writes the computed velY, including the 0.04-per-block upward term.
     */
    private static Vector setY(Vector obj, double y) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(55);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(55, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType36()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(55, null, ex);
            }
        }
        try {
            return (Vector) (linked.get()).getTarget().invokeExact(obj, y);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 56 writes velZ, the last axis set before the vector is applied.
     */
    private static Vector setZ(Vector obj, double z) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(56);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(56, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType36()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(56, null, ex);
            }
        }
        try {
            return (Vector) (linked.get()).getTarget().invokeExact(obj, z);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 57 takes a Player and a Vector and returns nothing; it is overloaded with the event
     * version in cell 64, and Java picks between them by the first parameter type.
     */
    private static void setVelocity(Player value, Vector velocity) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(57);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(57, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType37()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(57, null, ex);
            }
        }
        try {
            (linked.get()).getTarget().invokeExact(value, velocity);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Player, Vector) returning void; only cell 57 uses it.
     */
    private static MethodType methodType37() {
        Class<?>[] parameters = {Player.class, Vector.class};
        return methodType(void.class, parameters);
    }

    /**
     * Cell 58 supplies the Player that receives the computed vector.
     */
    private static Player getPlayerOfVelocity(SkyWarsPlayer value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(58);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(58, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType23()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(58, null, ex);
            }
        }
        try {
            return (Player) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 59 runs last in a successful pull, taking the kit and the player.
     */
    private static void useKit(Seerue4uberKit kit, SkyWarsPlayer player) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(59);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(59, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType38()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(59, null, ex);
            }
        }
        try {
            (linked.get()).getTarget().invokeExact(kit, player);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Seerue4uberKit, SkyWarsPlayer) returning void; only cell 59 uses it.
     */
    private static MethodType methodType38() {
        Class<?>[] parameters = {Seerue4uberKit.class, SkyWarsPlayer.class};
        return methodType(void.class, parameters);
    }

    /**
     * Cell 60 provides the kit cast to Seerue4uberKit for useKit; it is another separate lookup on
     * the same player.
     */
    private static Kit getKitOfPlayer(SkyWarsPlayer value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(60);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(60, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType10()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(60, null, ex);
            }
        }
        try {
            return (Kit) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 61 receives any Exception caught inside the onPlayerFish try block; an exception it
     * throws itself leaves the handler.
     */
    private static void printError(Exception exception) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(61);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(61, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType39()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(61, null, ex);
            }
        }
        try {
            (linked.get()).getTarget().invokeExact(exception);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Exception) returning void; only cell 61 uses it.
     */
    private static MethodType methodType39() {
        Class<?>[] parameters = {Exception.class};
        return methodType(void.class, parameters);
    }

    /**
     * Cell 62 maps the API player for onPlayerVelocity; it does the same work as cell 5 but has
     * its own cache slot.
     */
    private static AbstractGamePlayer getGamePlayerOf(BukkitAPIPlayer value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(62);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(62, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(62, null, ex);
            }
        }
        try {
            return (AbstractGamePlayer) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 63 supplies the kit tested against RelaxoKit in onPlayerVelocity.
     */
    private static Kit getKitOfVelocity(SkyWarsPlayer player) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(63);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(63, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType10()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(63, null, ex);
            }
        }
        try {
            return (Kit) (linked.get()).getTarget().invokeExact(player);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 64 writes the reshaped Vector back into the PlayerVelocityEvent.
     */
    private static void setVelocity(PlayerVelocityEvent event, Vector velocity) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(64);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(64, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType40()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(64, null, ex);
            }
        }
        try {
            (linked.get()).getTarget().invokeExact(event, velocity);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (PlayerVelocityEvent, Vector) returning void; only cell 64 uses it.
     */
    private static MethodType methodType40() {
        Class<?>[] parameters = {PlayerVelocityEvent.class, Vector.class};
        return methodType(void.class, parameters);
    }

    /**
     * Cell 65 scales a Vector by a double; onPlayerVelocity passes 0.35, so a vector of length 2
     * comes out with length 0.7.
     */
    private static Vector multiply(Vector vector, double multiplier) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(65);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(65, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType36()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(65, null, ex);
            }
        }
        try {
            return (Vector) (linked.get()).getTarget().invokeExact(vector, multiplier);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 66 takes a Vector and an int and returns a Vector; in onPlayerVelocity it applies
     * second, to the result of resetAxisOf.
     */
    private static Vector resetAxis(Vector vector, int value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(66);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(66, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType41()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(66, null, ex);
            }
        }
        try {
            return (Vector) (linked.get()).getTarget().invokeExact(vector, value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Vector, int) returning Vector; it is shared by cells 66 and 67.
     */
    private static MethodType methodType41() {
        Class<?>[] parameters = {Vector.class, int.class};
        return methodType(Vector.class, parameters);
    }

    /**
     * Cell 67 applies first to the incoming event vector, with constants[0] as its int argument.
     */
    private static Vector resetAxisOf(Vector vector, int value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(67);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(67, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType41()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(67, null, ex);
            }
        }
        try {
            return (Vector) (linked.get()).getTarget().invokeExact(vector, value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 68 reads the held ItemStack from a PlayerInventory for onPlayerDelayedMove; a null
     * result ends that handler.
     */
    private static ItemStack getItemInHandOf(PlayerInventory value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(68);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(68, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType42()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(68, null, ex);
            }
        }
        try {
            return (ItemStack) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (PlayerInventory) returning ItemStack; only cell 68 uses it.
     */
    private static MethodType methodType42() {
        Class<?>[] parameters = {PlayerInventory.class};
        return methodType(ItemStack.class, parameters);
    }

    /**
     * Cell 69 gets the PlayerInventory of the Bukkit player.
     */
    private static PlayerInventory getInventory(Player value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(69);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(69, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType43()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(69, null, ex);
            }
        }
        try {
            return (PlayerInventory) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Player) returning PlayerInventory; only cell 69 uses it.
     */
    private static MethodType methodType43() {
        Class<?>[] parameters = {Player.class};
        return methodType(PlayerInventory.class, parameters);
    }

    /**
     * Cell 70 converts the API player for the inventory path in onPlayerDelayedMove.
     */
    private static Player getBukkitPlayerOf(BukkitAPIPlayer apiPlayer) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(70);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(70, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType7()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(70, null, ex);
            }
        }
        try {
            return (Player) (linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 71 maps a Bukkit Material to an XMaterial; onPlayerDelayedMove compares the result with
     * the cell 73 value.
     */
    private static XMaterial getXMaterialOf(Material value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(71);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(71, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType44()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(71, null, ex);
            }
        }
        try {
            return (XMaterial) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Material) returning XMaterial; only cell 71 uses it.
     */
    private static MethodType methodType44() {
        Class<?>[] parameters = {Material.class};
        return methodType(XMaterial.class, parameters);
    }

    /**
     * Cell 72 reads the Material of the held item before it is mapped to an XMaterial.
     */
    private static Material getType(ItemStack itemStack) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(72);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(72, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType45()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(72, null, ex);
            }
        }
        try {
            return (Material) (linked.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (ItemStack) returning Material; only cell 72 uses it.
     */
    private static MethodType methodType45() {
        Class<?>[] parameters = {ItemStack.class};
        return methodType(Material.class, parameters);
    }

    /**
     * Zero-argument source, through cell 73, of the XMaterial that ends onPlayerDelayedMove early.
     */
    private static XMaterial getExcludedXMaterial() {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(73);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(73, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType9()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(73, null, ex);
            }
        }
        try {
            return (XMaterial) (linked.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 74 unboxes the NBT flag in onPlayerDelayedMove, separately from cell 14.
     */
    private static boolean unboxBooleanOf(Boolean value) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(74);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(74, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(74, null, ex);
            }
        }
        try {
            return (boolean) (linked.get()).getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 75 reads the Boolean flag under strings[constants[0]] from the item's NBT.
     */
    private static Boolean getNbtBooleanOf(NBTItem value, String key) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(75);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(75, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType13()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(75, null, ex);
            }
        }
        try {
            return (Boolean) (linked.get()).getTarget().invokeExact(value, key);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Cell 76 resolves a Kit from a name string; only a SpeedyKit result leads to the potion
     * effect.
     */
    private static Kit getKitByName(String string) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(76);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(76, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType46()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(76, null, ex);
            }
        }
        try {
            return (Kit) (linked.get()).getTarget().invokeExact(string);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (String) returning Kit; only cell 76 uses it.
     */
    private static MethodType methodType46() {
        Class<?>[] parameters = {String.class};
        return methodType(Kit.class, parameters);
    }

    /**
     * Cell 77 reads a String from the NBTItem under the given key, and that string becomes the kit
     * name passed to getKitByName.
     */
    private static String getNbtString(NBTItem nbtItem, String key) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(77);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(77, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType47()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(77, null, ex);
            }
        }
        try {
            return (String) (linked.get()).getTarget().invokeExact(nbtItem, key);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (NBTItem, String) returning String; only cell 77 uses it.
     */
    private static MethodType methodType47() {
        Class<?>[] parameters = {NBTItem.class, String.class};
        return methodType(String.class, parameters);
    }

    /**
     * Cell 78 applies a PotionEffect to a Player and returns a boolean that onPlayerDelayedMove
     * ignores.
     */
    private static boolean addPotionEffect(Player value, PotionEffect effect) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(78);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(78, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType48()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(78, null, ex);
            }
        }
        try {
            return (boolean) (linked.get()).getTarget().invokeExact(value, effect);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * (Player, PotionEffect) returning boolean; only cell 78 uses it.
     */
    private static MethodType methodType48() {
        Class<?>[] parameters = {Player.class, PotionEffect.class};
        return methodType(boolean.class, parameters);
    }

    /**
     * Cell 79 converts the API player into the Bukkit Player that receives the effect.
     */
    private static Player getBukkitPlayerOfEffect(BukkitAPIPlayer apiPlayer) {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(79);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(79, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType7()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(79, null, ex);
            }
        }
        try {
            return (Player) (linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * Zero-argument source, through cell 80, the highest cell index, of the PotionEffectType used
     * by onPlayerDelayedMove.
     */
    private static PotionEffectType getKitEffectType() {
        CallLinkage<CallSite> linked = CallLinkage.cells.get(80);
        if (linked == null) {
            try {
                linked =
                        CallLinkage.keep(80, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType49()), null);
            } catch (LinkageError ex) {
                linked = CallLinkage.keep(80, null, ex);
            }
        }
        try {
            return (PotionEffectType) (linked.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw CallLinkage.pass(ex);
        }
    }

    /**
     * No parameters, returning PotionEffectType; only cell 80 uses it.
     */
    private static MethodType methodType49() {
        Class<?>[] parameters = {};
        return methodType(PotionEffectType.class, parameters);
    }

    /**
     * One cached linkage result per cell, holding either a value or a LinkageError and never
     * replaced after the first store; value is typed Object, so get casts it unchecked to T, which
     * is why the warnings are suppressed.
     */
    @SuppressWarnings("unchecked")
    private static final class CallLinkage<T> {
        /** Cached linkage values. */
        static final AtomicReferenceArray<CallLinkage> cells =
                new AtomicReferenceArray<>(81);
        /** Successfully linked value, or null on failure. */
        final Object value;
        /** Linkage error on failure, or null on success. */
        final LinkageError error;

        /**
         * Exactly one of the two arguments is non-null in every keep call made in this class.
         */
        CallLinkage(Object successValue, LinkageError linkageError) {
            this.value = successValue;
            this.error = linkageError;
        }

        /** Stores the first linkage result for a cell and returns the stored one. */
        static CallLinkage keep(int ix, Object successValue, LinkageError linkageError) {
            // compareAndSet only stores into an empty cell, so if two threads link the same cell
            // at once, the loser's result is dropped and both use the winner's.
            cells.compareAndSet(ix, null, new CallLinkage(successValue, linkageError));
            // The value is read again after the compare-and-set so the caller gets whatever
            // actually sits in the cell, which may be another thread's result.
            return cells.get(ix);
        }

        /**
         * Returns the cached value or throws the cached error; it throws the same error instance
         * on every call, so later failures share the first stack trace.
         */
        T get() {
            if (error != null) throw error;
            return (T) value;
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and checks the resulting CallSite;
         * args[2] must be the expected MethodType, which the callers always pass third.
         */
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                // invokeWithArguments adapts the Object arguments to the bootstrap's parameter
                // types, unlike the invokeExact calls in the wrappers.
                Object result = bootstrap.invokeWithArguments(args);
                // A null or non-CallSite result, such as bootstrap's null on failure, is rejected
                // here as a ClassCastException.
                if (!(result instanceof CallSite)) throw new ClassCastException();
                MethodType mt = ((CallSite) result).getTarget().type();
                Object emt = args[2];
                // The call site's target type must equal the wrapper's declared type exactly, so a
                // descriptor mismatch fails at link time rather than at the later invokeExact.
                if (!mt.equals(emt)) throw new WrongMethodTypeException();
                return result;
            } catch (Error ex) {
                // Errors, including LinkageErrors, pass through unwrapped, so the wrapper's catch
                // stores them directly.
                throw ex;
            } catch (Throwable ex) {
                // Any other Throwable, including the checks above, becomes a BootstrapMethodError,
                // which is a LinkageError the wrappers can cache.
                throw new BootstrapMethodError(ex);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Converts a reflective lookup failure into a LinkageError for caching: a LinkageError
         * cause is returned as-is, and otherwise the exception type chooses among
         * IllegalAccessError, NoSuchMethodError, NoSuchFieldError and
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) return (LinkageError) cause.getCause();
            // IncompatibleClassChangeError is the fallback; the three checks below replace it for
            // the specific exception types, and the last matching check wins.
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException)
                error = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException)
                error = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException)
                error = new NoSuchFieldError(cause.getMessage());
            // The new error's cause is the underlying cause when there is one, otherwise the
            // reflective exception itself, so the original trace is kept.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Throws ex unchanged while the compiler infers T as an unchecked type at each call site,
         * letting checked exceptions pass without a throws clause; it never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {throw (T) ex;}
    }
}
