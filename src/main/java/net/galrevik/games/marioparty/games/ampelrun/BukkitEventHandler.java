/*
 * Handles player movement in a run-style minigame. For each move it checks that a run exists and
 * is running, that the player really moved, is online and is in the game. It then may show a title
 * and a potion effect when the player stands on a target material, calls eliminatePlayer when the
 * run state differs from an expected state and the player is below the run's start height, or
 * rewrites the player's velocity when the states match. Every outside call goes through a small
 * static helper that links a method-handle call site on first use and caches it in that helper's
 * own slot of Linkage.cells. Linking depends on tables the static initializer builds in a fixed
 * order: an int table, decrypted strings, spec strings naming owner, member and descriptor, and a
 * class table for field types.
 */
package net.galrevik.games.marioparty.games.ampelrun;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.marioparty.MarioParty;
import net.galrevik.games.marioparty.MarioPlayer;
import net.galrevik.serverapi.handler.listeners.bukkit.impl.templates.DefaultHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.delayed.DelayedActionTask;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Extends DefaultHandler and overrides only onPlayerMove; every other member is static plumbing
 * that onPlayerMove reaches through its helper methods.
 */
public class BukkitEventHandler
extends DefaultHandler {
    /**
     * Decrypted strings, always indexed through intConstants rather than literal indices.
     * onPlayerMove reads the slots reached through intConstants[0] to [3], [5] and [6] as task
     * keys and title texts, bootstrap reads slot intConstants[7] as its split delimiter, and
     * initBootstrapSpecs copies the rest.
     */
    private static String[] encryptedStrings;
    /**
     * Spec strings copied from encryptedStrings. bootstrap picks one by parsing its name argument
     * as an index, then splits it into owner class, member name, and either a method descriptor or
     * a bootstrapClasses index.
     */
    private static String[] bootstrapSpecs;
    /**
     * Small int table built first during class initialization. Nearly every array index, array
     * size and several literal call arguments in this class come from it, so changing or
     * reordering an entry shifts every lookup that uses it.
     */
    private static int[] intConstants;
    /**
     * Field-type table for getter and setter specs: a spec's third part, parsed as an int, selects
     * the field type from this array.
     */
    private static Class[] bootstrapClasses;

    static {
        // The order is required. initEncryptedStrings sizes and indexes its array through
        // intConstants, and initBootstrapSpecs copies from encryptedStrings, so each table must
        // exist before the next one is built.
        BukkitEventHandler.initIntConstants();
        BukkitEventHandler.initEncryptedStrings();
        BukkitEventHandler.initBootstrapSpecs();
    }

    /**
     * Decrypts a Base64 text with a key derived from a string. The key's UTF-8 bytes are hashed
     * with MessageDigest, and the whole digest becomes the secret key. Any exception, including a
     * bad algorithm name, key or padding, is printed and turns into a null return, so a failed
     * entry shows up later as a null slot rather than as an error here.
     */
    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            // intConstants[2] is "  ".length(), that is 2, the value Cipher defines as
            // DECRYPT_MODE.
            des.init(BukkitEventHandler.intConstants[2], keySpec);
            // The steps run in this order: input to UTF-8 bytes, Base64 decode, doFinal, and the
            // plaintext decoded as UTF-8.
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same steps as decryptDes, but Arrays.copyOf cuts or zero-pads the digest to
     * intConstants[11] bytes and the cipher is DES. intConstants[11] is (0x54^0x49)^(0x3E^0x2B) =
     * 0x1D^0x15 = 8, the key length DES requires, so a longer digest keeps only its first 8 bytes.
     * A failure is printed and returns null.
     */
    private static String decryptDesPadded(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), BukkitEventHandler.intConstants[11]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(BukkitEventHandler.intConstants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Resolves a call site from an encoded spec: owner class, member name, and a
    // descriptor or field type index; the length of the last part selects the lookup kind.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            Class<?> classIn;
            // The spec index comes from the call-site name. The delimiter is
            // encryptedStrings[intConstants[7]], so that slot must be filled before any helper
            // links.
            String[] split = BukkitEventHandler.bootstrapSpecs[Integer.parseInt(s)].split(BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[7]]);
            Class<?> clazz = Class.forName(split[BukkitEventHandler.intConstants[0]]);
            String name = split[BukkitEventHandler.intConstants[1]];
            MethodHandle methodHandle = null;
            // The length of split[3] selects the member kind, since intConstants[3] is 3. Lengths
            // up to 2 mean a method whose descriptor is split[2]; longer values mean a field whose
            // type is bootstrapClasses[split[2]].
            int length = split[BukkitEventHandler.intConstants[3]].length();
            if (length <= BukkitEventHandler.intConstants[2]) {
                // The descriptor is parsed against this class's loader, so every type it names
                // must be visible to that loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[BukkitEventHandler.intConstants[2]], BukkitEventHandler.class.getClassLoader());
                // A length of exactly 2 links an instance method, whose handle takes the receiver
                // as its first argument. Length 0 or 1 links a static method.
                if (length == BukkitEventHandler.intConstants[2]) {
                    classIn = clazz;
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(clazz, name, methodDesc);
                }
            } else {
                Class typeLookup = bootstrapClasses[Integer.parseInt(split[BukkitEventHandler.intConstants[2]])];
                // A length of 3 links an instance getter. A length of 4 (intConstants[5],
                // 0xBB^0xBF) links a static getter, 5 (intConstants[6]) an instance setter, and
                // any other length a static setter.
                if (length == intConstants[3]) {
                    methodHandle = lookup.findGetter(clazz, name, typeLookup);
                } else if (length == intConstants[5]) {
                    methodHandle = lookup.findStaticGetter(clazz, name, typeLookup);
                } else if (length == intConstants[6]) {
                    methodHandle = lookup.findSetter(clazz, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz, name, typeLookup);
                }
            }
            // ConstantCallSite fixes the target for good. Linkage.site then checks that its type
            // equals the MethodType the helper asked for.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Any failure is printed and becomes a null return, for example an out-of-range spec
            // index, a missing class or member, or a bad descriptor. Linkage.site rejects null as
            // not being a CallSite and raises BootstrapMethodError, which the calling helper
            // caches.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills encryptedStrings, sized intConstants[44], which is 0x61^0x4D = 44, by passing each
     * encrypted literal through one of three decoders. Slots are assigned through the int table,
     * so a string's position is its intConstants index, not its place in this list.
     * initBootstrapSpecs later copies every slot reached through intConstants[4] and [8] to [43].
     */
    private static void initEncryptedStrings() {
        BukkitEventHandler.encryptedStrings = new String[BukkitEventHandler.intConstants[44]];
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[0]] = BukkitEventHandler.decryptDesPadded("", "");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[1]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[2]] = BukkitEventHandler.decryptXor("", "");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[3]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[5]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[6]] = BukkitEventHandler.decryptXor("", "");
        // This slot, intConstants[7], receives the delimiter that bootstrap uses to split every
        // spec.
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[7]] = BukkitEventHandler.decryptDesPadded("", "");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[10]] = BukkitEventHandler.decryptDesPadded("",
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[11]] = BukkitEventHandler.decryptXor("",
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[12]] = BukkitEventHandler.decryptXor("", "");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[9]] = BukkitEventHandler.decryptDes("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[15]] = BukkitEventHandler.decryptDes("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[14]] = BukkitEventHandler.decryptXor("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[17]] = BukkitEventHandler.decryptDesPadded("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[18]] = BukkitEventHandler.decryptXor("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[16]] = BukkitEventHandler.decryptDesPadded("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[20]] = BukkitEventHandler.decryptDesPadded("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[22]] = BukkitEventHandler.decryptDesPadded("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[24]] = BukkitEventHandler.decryptDesPadded("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[25]] = BukkitEventHandler.decryptDesPadded("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[26]] = BukkitEventHandler.decryptDesPadded("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[27]] = BukkitEventHandler.decryptDes("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[28]] = BukkitEventHandler.decryptDesPadded("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[29]] = BukkitEventHandler.decryptDesPadded("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[30]] = BukkitEventHandler.decryptDesPadded("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[13]] = BukkitEventHandler.decryptXor("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[32]] = BukkitEventHandler.decryptXor("", "");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[23]] = BukkitEventHandler.decryptDes("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[34]] = BukkitEventHandler.decryptDes("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[21]] = BukkitEventHandler.decryptDes("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[4]] = BukkitEventHandler.decryptXor("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[33]] = BukkitEventHandler.decryptXor("", "");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[35]] = BukkitEventHandler.decryptXor("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[31]] = BukkitEventHandler.decryptXor("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[36]] = BukkitEventHandler.decryptDesPadded("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[19]] = BukkitEventHandler.decryptDesPadded("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[37]] = BukkitEventHandler.decryptDesPadded("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[8]] = BukkitEventHandler.decryptDesPadded("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[38]] = BukkitEventHandler.decryptDesPadded("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[39]] = BukkitEventHandler.decryptDesPadded("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[40]] = BukkitEventHandler.decryptXor("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[41]] = BukkitEventHandler.decryptXor("", 
		"");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[42]] = BukkitEventHandler.decryptXor("", "");
        BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[43]] = BukkitEventHandler.decryptXor("", 
		"");
    }

    /**
     * Reverses a repeating-key XOR. The input is Base64-decoded into a UTF-8 string, then each
     * char is XORed with the key char at position i mod key length. With key "ab", chars 0, 1 and
     * 2 use 'a', 'b' and 'a'. Unlike the DES decoders it catches nothing, so a Base64 error
     * propagates out of the static initializer.
     */
    private static String decryptXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // intConstants[0] is 0: (0x5A^0x54) is 0x0E, and 0x0E & ~0x0E clears every bit.
        int i = BukkitEventHandler.intConstants[0];
        char[] cs = obj.toCharArray();
        int length = cs.length;
        int i1 = BukkitEventHandler.intConstants[0];
        while (i1 < length) {
            char c = cs[i1];
            // i and i1 both start at 0 and advance together, so i is the char position, and the
            // modulo wraps it back to the start of the key.
            sb.append((char)(c ^ keyChars[i++ % keyChars.length]));
            ++i1;
        }
        return String.valueOf(sb);
    }

    /**
     * Builds bootstrapSpecs, sized intConstants[8], which is 0x28^0x0D = 37, by copying decrypted
     * strings in a permuted order. For example, spec intConstants[9] takes string
     * intConstants[10]. The spec index a call site names is therefore not the string slot it came
     * from. The method then builds the class table that field specs index into.
     */
    private static void initBootstrapSpecs() {
        BukkitEventHandler.bootstrapSpecs = new String[BukkitEventHandler.intConstants[8]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[9]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[10]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[6]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[11]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[7]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[12]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[13]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[9]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[14]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[15]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[16]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[14]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[12]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[17]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[1]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[18]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[15]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[16]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[19]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[20]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[21]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[22]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[23]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[24]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[10]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[25]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[0]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[26]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[4]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[27]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[2]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[28]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[20]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[29]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[11]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[30]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[31]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[13]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[32]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[32]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[33]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[23]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[29]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[34]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[25]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[21]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[27]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[4]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[30]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[33]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[35]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[35]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[18]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[31]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[5]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[36]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[37]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[19]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[3]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[37]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[36]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[8]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[26]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[38]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[28]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[39]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[34]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[40]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[24]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[41]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[22]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[42]];
        BukkitEventHandler.bootstrapSpecs[BukkitEventHandler.intConstants[17]] = BukkitEventHandler.encryptedStrings[BukkitEventHandler.intConstants[43]];
        // The size is intConstants[3], which is 3. Indices 0, 1 and 2 hold XMaterial,
        // PotionEffectType and AmpelState, so a field spec whose third part is "1" reads or writes
        // a PotionEffectType field.
        BukkitEventHandler.bootstrapClasses = new Class[BukkitEventHandler.intConstants[3]];
        BukkitEventHandler.bootstrapClasses[BukkitEventHandler.intConstants[1]] = PotionEffectType.class;
        BukkitEventHandler.bootstrapClasses[BukkitEventHandler.intConstants[2]] = AmpelState.class;
        BukkitEventHandler.bootstrapClasses[BukkitEventHandler.intConstants[0]] = XMaterial.class;
    }

    /**
     * Runs for each move event. The guards run in order: getAmpelRun must be non-null,
     * getActiveRun must be running, getMoveTarget must be non-null, and the move must reach 0.1
     * with the Bukkit player online; a failed guard ends the call without effect. Each helper
     * links its own call site, so getAmpelRun, getActiveRun and getCurrentRun are separate lookups
     * even though they share a signature.
     */
    @Override
    public void onPlayerMove(BukkitAPIPlayer apiPlayer, PlayerMoveEvent rawEvent) {
        // The labelled block lets each guard leave with break block18. Nothing follows the block,
        // so a break ends the method just as return does.
        block18 : {
            if (BukkitEventHandler.getAmpelRun() == null) break block18;
            if (!BukkitEventHandler.isRunning(BukkitEventHandler.getActiveRun())) break block18;
            if (BukkitEventHandler.getMoveTarget(rawEvent) == null) break block18;
            // A distance of 0.05 stops here, while 0.1 or more continues. && short-circuits, so
            // isOnline and getBukkitPlayer are never called for a move below the threshold.
            if (!(BukkitEventHandler.distance(BukkitEventHandler.getMoveFrom(rawEvent), BukkitEventHandler.getMoveTo(rawEvent)) < 0.1) && BukkitEventHandler.isOnline(BukkitEventHandler.getBukkitPlayer(apiPlayer))) {
                // The party comes from getMarioParty and the UUID from getPlayerUuid; both are
                // evaluated before getMarioPlayer runs.
                MarioPlayer marioPlayer = BukkitEventHandler.getMarioPlayer(BukkitEventHandler.getMarioParty(), BukkitEventHandler.getPlayerUuid(apiPlayer));
                if (BukkitEventHandler.isInGame(marioPlayer)) {
                    // Players already in getCurrentRun's player list return before the material
                    // check, so none of the effects below reach them.
                    if (BukkitEventHandler.listContains(BukkitEventHandler.getRunPlayers(BukkitEventHandler.getCurrentRun()), marioPlayer)) {
                        return;
                    }
                    // When the block at the player's location maps to getTargetMaterial and the
                    // task under key slot intConstants[0] is not done, three steps follow. The
                    // task under slot intConstants[1] is delayed by 40, a title is sent from slots
                    // 2 and 3, and a potion effect is added. The two lookups use different keys,
                    // so the task checked and the task delayed can be different objects.
                    if (BukkitEventHandler.toXMaterial(BukkitEventHandler.getBlockType(BukkitEventHandler.getBlockAt(BukkitEventHandler.getPlayerLocation(BukkitEventHandler.getBukkitPlayerOf(apiPlayer))))) == BukkitEventHandler.getTargetMaterial() && !BukkitEventHandler.isDone(BukkitEventHandler.findTask(marioPlayer, encryptedStrings[intConstants[0]]))) {
                        BukkitEventHandler.setDelay(BukkitEventHandler.findTaskForDelay(marioPlayer, encryptedStrings[intConstants[1]]), 40L);
                        BukkitEventHandler.sendTitle(BukkitEventHandler.getApiPlayer(marioPlayer), encryptedStrings[intConstants[2]], encryptedStrings[intConstants[3]]);
                        // The PotionEffect gets duration intConstants[4] and amplifier
                        // intConstants[2]. Duration is (161+39-106+92) ^ (46+37-67+148) = 186 ^
                        // 164 = 30, and the amplifier is 2. The boolean that addPotionEffect
                        // returns is ignored.
                        BukkitEventHandler.addPotionEffect(BukkitEventHandler.getMarioBukkitPlayer(marioPlayer), new PotionEffect(BukkitEventHandler.getEffectType(), intConstants[4], intConstants[2]));
                    }
                    // These checks run whether or not the material block above fired; only players
                    // that isActive accepts and isEliminated rejects go on.
                    if (!BukkitEventHandler.isActive(marioPlayer)) break block18;
                    if (BukkitEventHandler.isEliminated(marioPlayer)) break block18;
                    // When the state differs from getExpectedState, the only check is height. A
                    // start block Y of 70 against a player block Y of 69 calls eliminatePlayer,
                    // while 70 against 70 does not. The method returns in both cases, so the
                    // velocity step never runs in that state.
                    if (BukkitEventHandler.getState(BukkitEventHandler.getRunForState()) != BukkitEventHandler.getExpectedState()) {
                        if (BukkitEventHandler.getBlockY(BukkitEventHandler.getStartLocation(BukkitEventHandler.getRunForStart())) > BukkitEventHandler.getBlockYOther(BukkitEventHandler.getLocationOf(BukkitEventHandler.getBukkitPlayerCopy(apiPlayer)))) {
                            BukkitEventHandler.eliminatePlayer(BukkitEventHandler.getRunForEliminate(), marioPlayer);
                        }
                        return;
                    }
                    // When the states match and the task under slot intConstants[5] is not done,
                    // the task under slot intConstants[6] is delayed by 10 and the player's
                    // velocity is rewritten.
                    if (!BukkitEventHandler.isDone2(BukkitEventHandler.findTaskOther(marioPlayer, encryptedStrings[intConstants[5]]))) {
                        BukkitEventHandler.setDelay2(BukkitEventHandler.findTaskAgain(marioPlayer, encryptedStrings[intConstants[6]]), 10L);
                        // The vector is read through the event's API player but written back
                        // through the MarioPlayer's Bukkit player. The adjust helpers get 0, 0 and
                        // intConstants[6], which is 5, and their return values are discarded, so
                        // only changes made to this same Vector object reach setVelocity.
                        Vector vector = BukkitEventHandler.getVelocity(BukkitEventHandler.getBukkitPlayerAgain(apiPlayer));
                        BukkitEventHandler.adjustVector(vector, intConstants[0]);
                        BukkitEventHandler.adjustVector2(vector, intConstants[0]);
                        BukkitEventHandler.adjustVector3(vector, intConstants[6]);
                        BukkitEventHandler.setVelocity(BukkitEventHandler.getBukkitPlayerLast(marioPlayer), vector);
                    }
                }
            }
        }
    }

    /**
     * Builds the 45-entry int table from arithmetic that folds to small constants. For example,
     * entries 1 to 3 are the string lengths 1, 2 and 3, and entry 5 is 0xBB^0xBF = 4. It must run
     * before the other initializers, which size and index arrays through it. bootstrap's kind
     * selection and onPlayerMove's call arguments read the same entries, so changing one entry
     * changes all of those uses at once.
     */
    private static void initIntConstants() {
        BukkitEventHandler.intConstants = new int[45];
        BukkitEventHandler.intConstants[0] = (0x5A ^ 0x54) & ~(0xC9 ^ 0xC7);
        BukkitEventHandler.intConstants[1] = " ".length();
        BukkitEventHandler.intConstants[2] = "  ".length();
        BukkitEventHandler.intConstants[3] = "   ".length();
        // Addition binds tighter than ^, so this is (161+39-106+92) ^ (46+37-67+148) = 186 ^ 164 =
        // 30. The same precedence applies to every mixed line below.
        BukkitEventHandler.intConstants[4] = 161 + 39 - 106 + 92 ^ 46 + 37 - 67 + 148;
        BukkitEventHandler.intConstants[5] = 0xBB ^ 0xBF;
        BukkitEventHandler.intConstants[6] = 162 + 145 - 155 + 29 ^ 96 + 110 - 145 + 115;
        BukkitEventHandler.intConstants[7] = 0xB9 ^ 0xBF;
        BukkitEventHandler.intConstants[8] = 0x28 ^ 0xD;
        BukkitEventHandler.intConstants[9] = 0x18 ^ 0x12;
        BukkitEventHandler.intConstants[10] = 0x1C ^ 0x1B;
        BukkitEventHandler.intConstants[11] = 0x54 ^ 0x49 ^ (0x3E ^ 0x2B);
        BukkitEventHandler.intConstants[12] = 0x8E ^ 0x87;
        BukkitEventHandler.intConstants[13] = 0xBF ^ 0xB9 ^ (0xB6 ^ 0xA9);
        // Subtracting a negative literal adds it: 63+61+18+27 = 169 and 110+135-177+97 = 165, so
        // this entry is 169 ^ 165 = 12.
        BukkitEventHandler.intConstants[14] = 63 + 61 - -18 + 27 ^ 110 + 135 - 177 + 97;
        BukkitEventHandler.intConstants[15] = 0x4E ^ 0x45;
        BukkitEventHandler.intConstants[16] = 76 + 90 - 86 + 103 ^ 2 + 53 - 29 + 158;
        BukkitEventHandler.intConstants[17] = 16 + 144 - 97 + 138 ^ 78 + 7 - -58 + 53;
        BukkitEventHandler.intConstants[18] = 0x63 ^ 0x6D;
        BukkitEventHandler.intConstants[19] = 0x3A ^ 0x19;
        BukkitEventHandler.intConstants[20] = 0xD6 ^ 0xC6;
        BukkitEventHandler.intConstants[21] = 0x56 ^ 0x43 ^ (0xB1 ^ 0xB9);
        BukkitEventHandler.intConstants[22] = 80 + 8 - -22 + 71 ^ 150 + 108 - 247 + 153;
        BukkitEventHandler.intConstants[23] = 48 + 52 - -10 + 77 ^ 45 + 49 - 67 + 133;
        BukkitEventHandler.intConstants[24] = 0x1B ^ 9;
        BukkitEventHandler.intConstants[25] = 0xD7 ^ 0xA3 ^ (0x32 ^ 0x55);
        BukkitEventHandler.intConstants[26] = 0x58 ^ 0x20 ^ (0xFA ^ 0x96);
        BukkitEventHandler.intConstants[27] = 0x98 ^ 0x8D;
        BukkitEventHandler.intConstants[28] = 0x1D ^ 0xB;
        BukkitEventHandler.intConstants[29] = 49 + 40 - 61 + 109 ^ 58 + 102 - 88 + 86;
        BukkitEventHandler.intConstants[30] = 0xBD ^ 0xA5;
        BukkitEventHandler.intConstants[31] = 16 + 5 - -96 + 40 ^ 5 + 144 - 18 + 57;
        BukkitEventHandler.intConstants[32] = 0x59 ^ 0x43;
        BukkitEventHandler.intConstants[33] = 171 + 153 - 286 + 138 ^ 145 + 124 - 243 + 149;
        BukkitEventHandler.intConstants[34] = 109 + 30 - 95 + 175 ^ 104 + 75 - 118 + 138;
        BukkitEventHandler.intConstants[35] = 0x68 ^ 0x45 ^ (0x9F ^ 0x92);
        BukkitEventHandler.intConstants[36] = 0xE1 ^ 0xC3;
        BukkitEventHandler.intConstants[37] = 0x9E ^ 0xBA;
        BukkitEventHandler.intConstants[38] = 0x3A ^ 0x26 ^ (0x11 ^ 0x2B);
        BukkitEventHandler.intConstants[39] = 0x33 ^ 0x14;
        BukkitEventHandler.intConstants[40] = 0xB8 ^ 0x90;
        BukkitEventHandler.intConstants[41] = 0x66 ^ 0x4F;
        BukkitEventHandler.intConstants[42] = 0xE9 ^ 0xC3;
        BukkitEventHandler.intConstants[43] = 17 + 43 - -90 + 85 ^ 131 + 165 - 225 + 121;
        BukkitEventHandler.intConstants[44] = 0xC8 ^ 0xA9 ^ (0x3D ^ 0x70);
    }

    /**
     * Returns the run through call site cell 0, typed ()AmpelRun. On first use the cell is empty,
     * so a site is linked by invoking the bootstrap handle from cell 1 with this class's lookup,
     * and Linkage.keep stores the site or the LinkageError. Every later call reuses the cell, and
     * a cached error is rethrown each time without a new link attempt. Every helper below follows
     * this pattern with its own cell and signature.
     */
    private static AmpelRun getAmpelRun() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call's static type to match the site exactly. The
            // (AmpelRun) cast with no arguments spells ()AmpelRun, matching signature1, which
            // Linkage.site already checked at link time.
            return (AmpelRun)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            // pass rethrows whatever the target throws, checked or not, without wrapping. The
            // throw keyword here only satisfies the compiler's flow analysis.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap method handle once into cell 1, typed (Lookup, String,
     * MethodType)CallSite. Reflective failures become LinkageErrors through failure and are
     * cached, so every helper that still needs linking then throws that same error. A helper whose
     * cell is already filled never calls this again.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BukkitEventHandler.class, "", signature0()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * Must match bootstrap's parameter and return types exactly, or findStatic in bootstrapHandle
     * fails with NoSuchMethodException.
     */
    private static MethodType signature0() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type ()AmpelRun, shared by every no-argument helper that returns an AmpelRun; each of those
     * still links its own site.
     */
    private static MethodType signature1() {
        Class<?>[] parameters = new Class[]{};
        return MethodType.methodType(AmpelRun.class, parameters);
    }

    /**
     * Call site cell 2, typed (AmpelRun)boolean. The primitive boolean cast is required because
     * signature2 uses Boolean.TYPE; casting to Boolean would make invokeExact throw
     * WrongMethodTypeException.
     */
    private static boolean isRunning(AmpelRun p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Boolean.TYPE is primitive boolean, matching the (boolean) cast in isRunning.
     */
    private static MethodType signature2() {
        Class<?>[] parameters = new Class[]{AmpelRun.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Cell 3, with the same type as getAmpelRun but its own link. Its result is what isRunning
     * receives, so the null check at the top of onPlayerMove covers getAmpelRun's result, not this
     * one.
     */
    private static AmpelRun getActiveRun() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (AmpelRun)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4, typed (PlayerMoveEvent)Location. onPlayerMove only tests its result for null.
     */
    private static Location getMoveTarget(PlayerMoveEvent p0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature3()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Location)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by getMoveTarget, getMoveFrom and getMoveTo, which still each link separately.
     */
    private static MethodType signature3() {
        Class<?>[] parameters = new Class[]{PlayerMoveEvent.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Cell 5, taking two Locations and returning a double. onPlayerMove only compares the result
     * against 0.1.
     */
    private static double distance(Location p0, Location p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature4()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (double)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Double.TYPE is primitive double, matching the (double) cast in distance.
     */
    private static MethodType signature4() {
        Class<?>[] parameters = new Class[]{Location.class, Location.class};
        return MethodType.methodType(Double.TYPE, parameters);
    }

    /**
     * Cell 6. Its result is the first argument to distance.
     */
    private static Location getMoveFrom(PlayerMoveEvent p0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature3()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Location)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7. Its result is the second argument to distance.
     */
    private static Location getMoveTo(PlayerMoveEvent p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature3()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Location)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8, typed (Player)boolean. It runs only after the distance test passes.
     */
    private static boolean isOnline(Player p0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature5()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature5() {
        Class<?>[] parameters = new Class[]{Player.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Cell 9, mapping a BukkitAPIPlayer to a Player. onPlayerMove uses it only for the online
     * check. getBukkitPlayerOf, getBukkitPlayerCopy and getBukkitPlayerAgain share its signature
     * but each has its own cell.
     */
    private static Player getBukkitPlayer(BukkitAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (Player)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the four helpers that map a BukkitAPIPlayer to a Player.
     */
    private static MethodType signature6() {
        Class<?>[] parameters = new Class[]{BukkitAPIPlayer.class};
        return MethodType.methodType(Player.class, parameters);
    }

    /**
     * Cell 10, typed (MarioParty, UUID)MarioPlayer. It resolves the participant that every later
     * step in onPlayerMove acts on.
     */
    private static MarioPlayer getMarioPlayer(MarioParty p0, UUID p1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature7()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (MarioPlayer)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature7() {
        Class<?>[] parameters = new Class[]{MarioParty.class, UUID.class};
        return MethodType.methodType(MarioPlayer.class, parameters);
    }

    /**
     * Cell 11, a no-argument call returning the MarioParty that getMarioPlayer searches.
     */
    private static MarioParty getMarioParty() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature8()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (MarioParty)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature8() {
        Class<?>[] parameters = new Class[]{};
        return MethodType.methodType(MarioParty.class, parameters);
    }

    /**
     * Cell 12. It supplies the UUID that getMarioPlayer looks up.
     */
    private static UUID getPlayerUuid(BukkitAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature9()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (UUID)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature9() {
        Class<?>[] parameters = new Class[]{BukkitAPIPlayer.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Cell 13. When this returns false, onPlayerMove does nothing more for the move.
     */
    private static boolean isInGame(MarioPlayer p0) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by isInGame, isActive and isEliminated, which still link separately.
     */
    private static MethodType signature10() {
        Class<?>[] parameters = new Class[]{MarioPlayer.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Cell 14, typed (List, Object)boolean. The Object parameter lets a MarioPlayer be passed
     * while the symbolic type stays exactly (List, Object)boolean.
     */
    private static boolean listContains(List p0, Object p1) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature11()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature11() {
        Class<?>[] parameters = new Class[]{List.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Cell 15, returning a raw List. Its contents are only checked with listContains.
     */
    private static List getRunPlayers(AmpelRun p0) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature12()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (List)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature12() {
        Class<?>[] parameters = new Class[]{AmpelRun.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Cell 16. Its result's player list decides the early return in onPlayerMove.
     */
    private static AmpelRun getCurrentRun() {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (AmpelRun)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17, typed (Material)XMaterial. The result is compared with == against
     * getTargetMaterial, which compares references.
     */
    private static XMaterial toXMaterial(Material p0) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature13()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (XMaterial)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature13() {
        Class<?>[] parameters = new Class[]{Material.class};
        return MethodType.methodType(XMaterial.class, parameters);
    }

    /**
     * Cell 18, typed (Block)Material.
     */
    private static Material getBlockType(Block p0) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature14()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (Material)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature14() {
        Class<?>[] parameters = new Class[]{Block.class};
        return MethodType.methodType(Material.class, parameters);
    }

    /**
     * Cell 19, typed (Location)Block. It is applied to the player's current location.
     */
    private static Block getBlockAt(Location p0) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature15()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (Block)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature15() {
        Class<?>[] parameters = new Class[]{Location.class};
        return MethodType.methodType(Block.class, parameters);
    }

    /**
     * Cell 20, typed (Player)Location. It feeds getBlockAt in the material check.
     */
    private static Location getPlayerLocation(Player p0) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature16()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Location)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by getPlayerLocation and getLocationOf.
     */
    private static MethodType signature16() {
        Class<?>[] parameters = new Class[]{Player.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Cell 21. It supplies the Player for the material check.
     */
    private static Player getBukkitPlayerOf(BukkitAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (Player)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22, a no-argument call returning the XMaterial that the standing block must equal.
     */
    private static XMaterial getTargetMaterial() {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature17()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (XMaterial)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature17() {
        Class<?>[] parameters = new Class[]{};
        return MethodType.methodType(XMaterial.class, parameters);
    }

    /**
     * Cell 23. A done task blocks the title and potion effect.
     */
    private static boolean isDone(DelayedActionTask p0) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature18()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by isDone and isDone2.
     */
    private static MethodType signature18() {
        Class<?>[] parameters = new Class[]{DelayedActionTask.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Cell 24, typed (MarioPlayer, String)DelayedActionTask. The string is a key taken from
     * encryptedStrings.
     */
    private static DelayedActionTask findTask(MarioPlayer p0, String p1) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature19()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (DelayedActionTask)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by findTask, findTaskForDelay, findTaskOther and findTaskAgain, each linked
     * separately.
     */
    private static MethodType signature19() {
        Class<?>[] parameters = new Class[]{MarioPlayer.class, String.class};
        return MethodType.methodType(DelayedActionTask.class, parameters);
    }

    /**
     * Cell 25, typed (DelayedActionTask, long)void. Void helpers call invokeExact as a bare
     * statement, which gives the symbolic return type void to match Void.TYPE. Assigning or
     * casting the result would change that type and fail.
     */
    private static void setDelay(DelayedActionTask p0, long p1) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature20()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Long.TYPE is primitive long, matching the long parameter that the 40L and 10L arguments
     * arrive in.
     */
    private static MethodType signature20() {
        Class<?>[] parameters = new Class[]{DelayedActionTask.class, Long.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 26. It finds the task that setDelay receives, using key slot intConstants[1].
     */
    private static DelayedActionTask findTaskForDelay(MarioPlayer p0, String p1) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature19()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (DelayedActionTask)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27, typed (BukkitAPIPlayer, String, String)void. Both strings come from
     * encryptedStrings.
     */
    private static void sendTitle(BukkitAPIPlayer p0, String p1, String p2) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature21()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(p0, p1, p2);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature21() {
        Class<?>[] parameters = new Class[]{BukkitAPIPlayer.class, String.class, String.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 28, mapping a MarioPlayer to its BukkitAPIPlayer so that sendTitle can be called on it.
     */
    private static BukkitAPIPlayer getApiPlayer(MarioPlayer p0) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature22()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature22() {
        Class<?>[] parameters = new Class[]{MarioPlayer.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    /**
     * Cell 29, typed (Player, PotionEffect)boolean. The cast must stay primitive boolean even
     * though onPlayerMove ignores the result.
     */
    private static boolean addPotionEffect(Player p0, PotionEffect p1) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature23()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature23() {
        Class<?>[] parameters = new Class[]{Player.class, PotionEffect.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Cell 30, mapping a MarioPlayer to a Player to receive the potion effect.
     */
    private static Player getMarioBukkitPlayer(MarioPlayer p0) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature24()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (Player)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by getMarioBukkitPlayer and getBukkitPlayerLast.
     */
    private static MethodType signature24() {
        Class<?>[] parameters = new Class[]{MarioPlayer.class};
        return MethodType.methodType(Player.class, parameters);
    }

    /**
     * Cell 31, a no-argument call returning the PotionEffectType used for the effect in
     * onPlayerMove.
     */
    private static PotionEffectType getEffectType() {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature25()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (PotionEffectType)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature25() {
        Class<?>[] parameters = new Class[]{};
        return MethodType.methodType(PotionEffectType.class, parameters);
    }

    /**
     * Cell 32. False ends the move handling after the material step.
     */
    private static boolean isActive(MarioPlayer p0) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 33. True ends the move handling after the material step.
     */
    private static boolean isEliminated(MarioPlayer p0) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature10()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34, typed (AmpelRun)AmpelState. onPlayerMove compares the result with != against
     * getExpectedState.
     */
    private static AmpelState getState(AmpelRun p0) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature26()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (AmpelState)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature26() {
        Class<?>[] parameters = new Class[]{AmpelRun.class};
        return MethodType.methodType(AmpelState.class, parameters);
    }

    /**
     * Cell 35. It supplies the run whose state is checked.
     */
    private static AmpelRun getRunForState() {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (AmpelRun)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 36, a no-argument call returning the AmpelState that decides between the height check
     * and the velocity step.
     */
    private static AmpelState getExpectedState() {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature27()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (AmpelState)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature27() {
        Class<?>[] parameters = new Class[]{};
        return MethodType.methodType(AmpelState.class, parameters);
    }

    /**
     * Cell 37, typed (Location)int. It is applied to the run's start location.
     */
    private static int getBlockY(Location p0) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature28()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Integer.TYPE is primitive int, matching the (int) cast in both Y helpers.
     */
    private static MethodType signature28() {
        Class<?>[] parameters = new Class[]{Location.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Cell 38, typed (AmpelRun)Location. It gives the reference height for the elimination check.
     */
    private static Location getStartLocation(AmpelRun p0) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature29()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (Location)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature29() {
        Class<?>[] parameters = new Class[]{AmpelRun.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Cell 39. It supplies the run whose start location is read.
     */
    private static AmpelRun getRunForStart() {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (AmpelRun)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 40. It gives the player's side of the height comparison.
     */
    private static int getBlockYOther(Location p0) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature28()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 41. It gives the player location whose block Y is compared.
     */
    private static Location getLocationOf(Player p0) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature16()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (Location)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42. It supplies the Player whose location is compared.
     */
    private static Player getBukkitPlayerCopy(BukkitAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (Player)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 43, typed (AmpelRun, MarioPlayer)void. It runs only when the start Y is strictly
     * greater than the player's Y.
     */
    private static void eliminatePlayer(AmpelRun p0, MarioPlayer p1) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature30()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature30() {
        Class<?>[] parameters = new Class[]{AmpelRun.class, MarioPlayer.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 44. It supplies the run passed to eliminatePlayer.
     */
    private static AmpelRun getRunForEliminate() {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature1()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (AmpelRun)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 45. A done task skips the velocity rewrite.
     */
    private static boolean isDone2(DelayedActionTask p0) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature18()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 46. It looks up the task under key slot intConstants[5].
     */
    private static DelayedActionTask findTaskOther(MarioPlayer p0, String p1) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature19()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (DelayedActionTask)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 47, with the same type as setDelay. onPlayerMove passes 10L here.
     */
    private static void setDelay2(DelayedActionTask p0, long p1) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature20()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 48. It looks up the task under key slot intConstants[6], which setDelay2 delays.
     */
    private static DelayedActionTask findTaskAgain(MarioPlayer p0, String p1) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature19()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (DelayedActionTask)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 49, typed (Player)Vector. Its result is the object that the adjust helpers and
     * setVelocity receive.
     */
    private static Vector getVelocity(Player p0) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature31()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (Vector)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature31() {
        Class<?>[] parameters = new Class[]{Player.class};
        return MethodType.methodType(Vector.class, parameters);
    }

    /**
     * Cell 50. It supplies the Player whose velocity is read.
     */
    private static Player getBukkitPlayerAgain(BukkitAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature6()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (Player)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 51, typed (Vector, int)Vector. onPlayerMove passes 0 and ignores the returned Vector.
     */
    private static Vector adjustVector(Vector p0, int p1) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature32()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (Vector)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the three adjust helpers, which each link separately.
     */
    private static MethodType signature32() {
        Class<?>[] parameters = new Class[]{Vector.class, Integer.TYPE};
        return MethodType.methodType(Vector.class, parameters);
    }

    /**
     * Cell 52. onPlayerMove passes 0 and ignores the result.
     */
    private static Vector adjustVector2(Vector p0, int p1) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature32()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (Vector)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 53. onPlayerMove passes intConstants[6], which is 5, and ignores the result.
     */
    private static Vector adjustVector3(Vector p0, int p1) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature32()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (Vector)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 54, typed (Player, Vector)void. It writes the adjusted vector back.
     */
    private static void setVelocity(Player p0, Vector p1) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature33()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType signature33() {
        Class<?>[] parameters = new Class[]{Player.class, Vector.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 55, the last of the 56 cells. It supplies the Player that setVelocity receives.
     */
    private static Player getBukkitPlayerLast(MarioPlayer p0) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", signature24()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (Player)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily links each call site once and caches the result or the linkage error per cell.
    private static final class Linkage {
        /**
         * One slot per helper, indices 0 through 55, each hard-coded in exactly one helper. A new
         * helper needs a fresh index and a larger array; two helpers sharing an index would share
         * whatever site was linked first.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(56);
        /**
         * Holds the linked CallSite or MethodHandle. Every keep call passes either a value with a
         * null error or a null value with an error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object o, LinkageError linkageError) {
            this.value = o;
            this.error = linkageError;
        }

        /**
         * compareAndSet installs the new entry only while the slot is still null, and the slot is
         * then read back. If two threads link at once, the loser's result is dropped and both use
         * the winner's, so a cell never changes after its first write.
         */
        static Linkage keep(int n, Object object, LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(object, linkageError));

            return Linkage.cells.get(n);
        }

        /**
         * A cached error is thrown again on every call, so a failed link fails the same way each
         * time instead of retrying.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals the requested type, objectArray[2]. Error subclasses
         * pass through unchanged. Anything else, including the ClassCastException raised for a
         * null result and WrongMethodTypeException, is wrapped in BootstrapMethodError, which the
         * helpers catch as a LinkageError and cache.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // MethodType.equals compares the return and parameter types exactly. A virtual
                // handle on class X has X as its first parameter, so it only passes when the
                // helper's first parameter type is X.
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

        /**
         * Variant for bootstraps that return a plain value. It requires at least two parameters
         * with Lookup first, invokes the handle, and passes the result through an identity handle
         * for the class in objectArray[2], which casts it to that type. Errors pass through; other
         * throwables become BootstrapMethodError.
         */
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

        /**
         * Maps a ReflectiveOperationException to a LinkageError. A LinkageError cause is returned
         * as is. Otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and any other type becomes IncompatibleClassChangeError, with the
         * original cause, or the exception itself, attached.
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

        /**
         * Throws its argument unchanged through an unchecked generic cast. T is inferred as
         * RuntimeException where it is called, so checked throwables leave the helpers without a
         * throws clause. It never returns normally, and callers write throw pass(t) only to
         * satisfy flow analysis.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
