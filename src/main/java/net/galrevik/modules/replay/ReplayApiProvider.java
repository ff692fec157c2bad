/*
 * Exposes replay operations (playing, deleting and snapshotting replays, names, spectator
 * location, save interval and a YAML configuration) through public methods that each hand their
 * arguments to one private static dispatch method. Each dispatch method owns one fixed cell of
 * CallSiteLink.cells. On its first call it links a call site by running the bootstrap handle with
 * this class's lookup and the expected MethodType, then calls the target with invokeExact.
 * bootstrap resolves a member from a packed entry in specs. The static initializer must fill ints,
 * then strings, then specs, because each table is sized and indexed through the ones before it. A
 * linkage failure is cached in its cell and thrown again on every later call of that dispatch
 * method.
 */
package net.galrevik.modules.replay;

import java.io.File;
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

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class ReplayApiProvider {
    /**
     * Field types that bootstrap looks up by the number in a field entry's third part; initSpecs
     * fills it last, with 0 as File, 1 as FileConfiguration and 2 as ReplaySaver.
     */
    private static Class[] classes;
    /**
     * Set once in the constructor from the result of call sites 6 and 5; saveConfiguration reads
     * the configuration back through call site 11 rather than from this field directly.
     */
    public final FileConfiguration configuration;
    /**
     * Public and not final; setSaveInterval reads and replaces its saver only through call sites
     * typed ReplayApiProvider to ReplaySaver and (ReplayApiProvider, ReplaySaver) to void, not by
     * touching this field in its own code.
     */
    public ReplaySaver replaySaver;
    /**
     * Holds 36 packed member entries, one per bootstrap index from 0 to 35; initSpecs copies them
     * out of strings slots 5 to 40.
     */
    private static String[] specs;
    /**
     * Index constants, filled first; strings, specs and classes are all sized and indexed through
     * this table, so changing any value here moves every lookup that uses it.
     */
    private static int[] ints;
    /**
     * Built from strings[0] as parent and strings[1] as child; field initializers run before the
     * constructor body, so this is set when the constructor passes this instance to call site 6.
     */
    public final File configFile = new File(ReplayApiProvider.strings[ReplayApiProvider.ints[0]], ReplayApiProvider.strings[ReplayApiProvider.ints[1]]);
    /**
     * 41 decoded strings: slots 0 and 1 form configFile, 2 is the command reloadPlugin sends, 3
     * the plugin name getReplayPlugin asks for, 4 the separator bootstrap splits on, and 5 to 40
     * become specs.
     */
    private static String[] strings;

    static {
        // The order is required: initStrings sizes and indexes its array through ints, and
        // initSpecs copies from strings and sizes through ints, so running either earlier would
        // hit a null array during class initialization.
        initInts();
        initStrings();
        initSpecs();
    }

    /**
     * Forwards to call site 0, typed (String) to void.
     */
    public void addMessage(final String message) {
        dispatchAddMessage(message);
    }

    // Resolves a packed member spec into a constant call site; the length of the fourth part selects the kind of lookup.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String index, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name string is parsed as the specs index, and the entry is split on
            // strings[4]; String.split treats that separator as a regular expression, not as plain
            // text.
            final String[] split = ReplayApiProvider.specs[Integer.parseInt(index)].split(ReplayApiProvider.strings[ReplayApiProvider.ints[7]]);
            // Class.forName here uses the defining loader of this class, so the owner named in the
            // entry must be visible to the plugin's loader.
            final Class<?> owner = Class.forName(split[ReplayApiProvider.ints[0]]);
            // The second part is the member name, used the same way for methods and fields.
            final String name = split[ReplayApiProvider.ints[1]];
            MethodHandle methodHandle = null;
            // The fourth part is read only for its length; the third part holds a method
            // descriptor for lengths up to 2 and a classes index otherwise.
            final int kind = split[ReplayApiProvider.ints[5]].length();
            // Lengths 0 to 2 select methods: for example a fourth part of length 2 selects
            // findVirtual, while length 0 or 1 selects findStatic.
            if (kind <= ReplayApiProvider.ints[4]) {
                // The descriptor is parsed against this class's loader, so any Bukkit or plugin
                // type named in it must be loadable from there.
                final MethodType descriptor = MethodType.fromMethodDescriptorString(split[ReplayApiProvider.ints[4]], ReplayApiProvider.class.getClassLoader());
                if (kind == ReplayApiProvider.ints[4]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                }
                else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            }
            else {
                // For example a third part of "2" gives ReplaySaver; a number of 3 or more, or a
                // non-numeric part, throws and ends in the catch below.
                final Class<?> fieldType = ReplayApiProvider.classes[Integer.parseInt(split[ReplayApiProvider.ints[4]])];
                // Length 3 selects an instance getter, 4 a static getter, 5 an instance setter,
                // and any length of 6 or more falls through to a static setter.
                if (kind == ReplayApiProvider.ints[5]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                }
                else if (kind == ReplayApiProvider.ints[7]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                }
                else if (kind == ReplayApiProvider.ints[8]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // The target of a ConstantCallSite can never change, so the type check that
            // CallSiteLink.link makes against it holds for the life of the cell.
            final ConstantCallSite constantCallSite = new ConstantCallSite(methodHandle);
            return constantCallSite;
        }
        catch (Exception ex) {
            // Any failure is printed and null is returned; CallSiteLink.link then sees a
            // non-CallSite, throws ClassCastException and wraps it in BootstrapMethodError, which
            // the caller caches so every later call throws it again.
            ex.printStackTrace();
            return null;
        }
    }

    // Base64 input, DES key taken from the first bytes of the key's digest.
    private static String decryptDesWithDigest(String encoded, final String key) {
        try {
            // The key is the digest copied to its first ints[16] bytes, that is 8; Arrays.copyOf
            // would pad with zero bytes if the digest were shorter.
            final byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ReplayApiProvider.ints[16]);
            final SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // ints[4] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up to decrypt.
            cipher.init(ReplayApiProvider.ints[4], secretKeySpec);
            // Steps run as Base64 decode of the UTF-8 bytes, then decryption, then the plain bytes
            // read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // On any failure the trace is printed and null is returned, so the strings slot being
            // filled is left null.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Forwards to call site 2, typed (Integer, Player) to String; the Integer is passed boxed, so
     * a null seconds reaches the target unchanged.
     */
    public String createSnapshotPlayer(final Integer seconds, final Player target) {
        return dispatchCreateSnapshotPlayer(seconds, target);
    }

    /**
     * Forwards to call site 3, typed () to String.
     */
    public String getReplayName() {
        return dispatchGetReplayName();
    }

    /**
     * Forwards to call site 4, typed () to void.
     */
    public void saveReplay() {
        dispatchSaveReplay();
    }

    public ReplayApiProvider() {
        // configFile is already set by its initializer; call site 6 reads a File for this instance
        // and call site 5 turns it into a YamlConfiguration, stored here as a FileConfiguration.
        this.configuration = dispatchLoadConfiguration(dispatchGetConfigFile(this));
    }

    public boolean checkIfPlayerIsPlayingBackAReplay(final Player player) {
        // Forwards to call site 7, typed (Player) to boolean.
        return dispatchIsPlayingBackAReplay(player);
    }

    public void setSpectatorLocation(final Location location) {
        // Forwards to call site 8, typed (Location) to void.
        dispatchSetSpectatorLocation(location);
    }

    public void setServerName(final String serverName) {
        // Passes this instance to call site 9, typed (ReplayApiProvider, String) to void.
        dispatchSetServerName(this, serverName);
    }

    public void saveConfiguration() {
        try {
            // Arguments are evaluated left to right, so call site 11 reads the configuration and
            // call site 12 the file before call site 10 writes them; an exception from either read
            // stops the save.
            dispatchSaveConfigurationFile(dispatchGetConfiguration(this), dispatchGetConfigFileForSave(this));
        }
        catch (Throwable ex) {
            // Whatever was thrown leaves this method unchanged.
            throw ex;
        }
    }

    public Plugin getReplayPlugin() {
        // Call site 14 supplies the plugin manager and call site 13 asks it for the plugin named
        // by strings[3], since ints[5] is 3.
        return dispatchGetPlugin(dispatchGetPluginManager(), ReplayApiProvider.strings[ReplayApiProvider.ints[5]]);
    }

    public void setReplayName(final String replayName) {
        // Forwards to call site 15, typed (String) to void.
        dispatchSetReplayName(replayName);
    }

    public Integer getTime() {
        // Forwards to call site 16, typed () to Integer, so the result may be null and is not
        // unboxed here.
        return dispatchGetTime();
    }

    public boolean checkIfReplayEnds(final Player player) {
        // Forwards to call site 17, which shares the (Player) to boolean type of call site 7.
        return dispatchCheckIfReplayEnds(player);
    }

    public boolean playReplayID(final String replayId, final Player player) {
        // Forwards to call site 18, typed (String, Player) to boolean.
        return dispatchPlayReplayId(replayId, player);
    }

    // Member specs used by the bootstrap method, plus the field types it may need.
    private static void initSpecs() {
        (ReplayApiProvider.specs = new String[ReplayApiProvider.ints[9]])[ReplayApiProvider.ints[10]] = ReplayApiProvider.strings[ReplayApiProvider.ints[8]];
        // Each specs slot receives one strings slot through the ints table; traced case by case,
        // specs indices 0 to 35 are each set exactly once from strings 5 to 40, for example
        // specs[19] takes strings[5] and specs[0] takes strings[15].
        ReplayApiProvider.specs[ReplayApiProvider.ints[11]] = ReplayApiProvider.strings[ReplayApiProvider.ints[12]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[13]] = ReplayApiProvider.strings[ReplayApiProvider.ints[14]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[15]] = ReplayApiProvider.strings[ReplayApiProvider.ints[16]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[4]] = ReplayApiProvider.strings[ReplayApiProvider.ints[13]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[17]] = ReplayApiProvider.strings[ReplayApiProvider.ints[18]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[19]] = ReplayApiProvider.strings[ReplayApiProvider.ints[20]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[21]] = ReplayApiProvider.strings[ReplayApiProvider.ints[11]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[22]] = ReplayApiProvider.strings[ReplayApiProvider.ints[23]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[20]] = ReplayApiProvider.strings[ReplayApiProvider.ints[21]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[0]] = ReplayApiProvider.strings[ReplayApiProvider.ints[22]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[16]] = ReplayApiProvider.strings[ReplayApiProvider.ints[24]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[7]] = ReplayApiProvider.strings[ReplayApiProvider.ints[25]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[3]] = ReplayApiProvider.strings[ReplayApiProvider.ints[26]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[18]] = ReplayApiProvider.strings[ReplayApiProvider.ints[10]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[27]] = ReplayApiProvider.strings[ReplayApiProvider.ints[3]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[28]] = ReplayApiProvider.strings[ReplayApiProvider.ints[19]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[5]] = ReplayApiProvider.strings[ReplayApiProvider.ints[28]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[29]] = ReplayApiProvider.strings[ReplayApiProvider.ints[30]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[23]] = ReplayApiProvider.strings[ReplayApiProvider.ints[31]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[14]] = ReplayApiProvider.strings[ReplayApiProvider.ints[27]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[30]] = ReplayApiProvider.strings[ReplayApiProvider.ints[29]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[32]] = ReplayApiProvider.strings[ReplayApiProvider.ints[33]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[31]] = ReplayApiProvider.strings[ReplayApiProvider.ints[34]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[24]] = ReplayApiProvider.strings[ReplayApiProvider.ints[35]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[12]] = ReplayApiProvider.strings[ReplayApiProvider.ints[36]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[34]] = ReplayApiProvider.strings[ReplayApiProvider.ints[37]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[25]] = ReplayApiProvider.strings[ReplayApiProvider.ints[32]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[35]] = ReplayApiProvider.strings[ReplayApiProvider.ints[17]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[36]] = ReplayApiProvider.strings[ReplayApiProvider.ints[15]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[37]] = ReplayApiProvider.strings[ReplayApiProvider.ints[38]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[38]] = ReplayApiProvider.strings[ReplayApiProvider.ints[9]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[26]] = ReplayApiProvider.strings[ReplayApiProvider.ints[39]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[33]] = ReplayApiProvider.strings[ReplayApiProvider.ints[40]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[1]] = ReplayApiProvider.strings[ReplayApiProvider.ints[41]];
        ReplayApiProvider.specs[ReplayApiProvider.ints[8]] = ReplayApiProvider.strings[ReplayApiProvider.ints[42]];
        (ReplayApiProvider.classes = new Class[ReplayApiProvider.ints[5]])[ReplayApiProvider.ints[4]] = ReplaySaver.class;
        // The classes array has length ints[5], that is 3, matching the three field types a field
        // entry may name by index.
        ReplayApiProvider.classes[ReplayApiProvider.ints[1]] = FileConfiguration.class;
        ReplayApiProvider.classes[ReplayApiProvider.ints[0]] = File.class;
    }

    private static void initStrings() {
        (ReplayApiProvider.strings = new String[ReplayApiProvider.ints[43]])[ReplayApiProvider.ints[0]] = decryptDes("", "");
        // Every strings slot from 0 to 40 is set exactly once, each by one of the three decoders;
        // a slot whose decoder fails stays null.
        ReplayApiProvider.strings[ReplayApiProvider.ints[1]] = decryptDes("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[4]] = decryptDesWithDigest("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[5]] = decryptDesWithDigest("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[7]] = decryptXor("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[8]] = decryptDesWithDigest("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[12]] = decryptXor("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[14]] = decryptXor("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[16]] = decryptDesWithDigest("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[13]] = decryptDes("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[18]] = decryptDes("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[20]] = decryptDesWithDigest("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[11]] = decryptDes("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[23]] = decryptDesWithDigest("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[21]] = decryptXor("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[22]] = decryptXor("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[24]] = decryptDes("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[25]] = decryptXor("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[26]] = decryptDesWithDigest("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[10]] = decryptXor("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[3]] = decryptDes("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[19]] = decryptXor("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[28]] = decryptDesWithDigest("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[30]] = decryptDes("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[31]] = decryptXor("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[27]] = decryptXor("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[29]] = decryptDesWithDigest("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[33]] = decryptXor("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[34]] = decryptXor("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[35]] = decryptDesWithDigest("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[36]] = decryptXor("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[37]] = decryptDes("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[32]] = decryptDesWithDigest("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[17]] = decryptDes("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[15]] = decryptDesWithDigest("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[38]] = decryptDesWithDigest("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[9]] = decryptXor("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[39]] = decryptDes("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[40]] = decryptXor("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[41]] = decryptXor("", "");
        ReplayApiProvider.strings[ReplayApiProvider.ints[42]] = decryptDesWithDigest("", "");
    }

    // Base64 input XORed char by char with the repeating key.
    private static String decryptXor(String encoded, final String key) {
        // The Base64 bytes are first turned into a UTF-8 string, so the XOR below runs over chars,
        // not raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // keyIndex and charIndex both start at ints[0], which is 0, and advance together, so each
        // char uses the key char at the same position modulo the key length.
        int keyIndex = ReplayApiProvider.ints[0];
        final char[] chars = encoded.toCharArray();
        final int count = chars.length;
        int charIndex = ReplayApiProvider.ints[0];
        while (charIndex < count) {
            final char c = chars[charIndex];
            // For example with a three-char key the fifth char, at index 4, is XORed with key char
            // 4 % 3 = 1.
            sb.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++charIndex;
        }
        // The result has exactly as many chars as the decoded input.
        return String.valueOf(sb);
    }

    public String getReplayID() {
        // Forwards to call site 19, which shares the () to String type of call site 3.
        return dispatchGetReplayId();
    }

    private static void initInts() {
        (ReplayApiProvider.ints = new int[44])[0] = 0;
        // The values 1, 2, 3 and -2 at indices 1, 4, 5 and 6 come from lengths of space strings;
        // all others are literals.
        ReplayApiProvider.ints[1] = " ".length();
        // ints[2] and ints[3] are used only as factors in setSaveInterval, where together they
        // multiply the interval by 1200.
        ReplayApiProvider.ints[2] = 60;
        ReplayApiProvider.ints[3] = 20;
        ReplayApiProvider.ints[4] = "  ".length();
        ReplayApiProvider.ints[5] = "   ".length();
        // ints[6] is -2, the value update treats as no save interval given.
        ReplayApiProvider.ints[6] = -"  ".length();
        ReplayApiProvider.ints[7] = 4;
        ReplayApiProvider.ints[8] = 5;
        ReplayApiProvider.ints[9] = 36;
        ReplayApiProvider.ints[10] = 19;
        ReplayApiProvider.ints[11] = 12;
        ReplayApiProvider.ints[12] = 6;
        ReplayApiProvider.ints[13] = 9;
        ReplayApiProvider.ints[14] = 7;
        ReplayApiProvider.ints[15] = 34;
        // ints[16] is 8, the key length decryptDesWithDigest copies from its digest, and also a
        // plain index elsewhere.
        ReplayApiProvider.ints[16] = 8;
        ReplayApiProvider.ints[17] = 33;
        ReplayApiProvider.ints[18] = 10;
        ReplayApiProvider.ints[19] = 21;
        ReplayApiProvider.ints[20] = 11;
        ReplayApiProvider.ints[21] = 14;
        ReplayApiProvider.ints[22] = 15;
        ReplayApiProvider.ints[23] = 13;
        ReplayApiProvider.ints[24] = 16;
        ReplayApiProvider.ints[25] = 17;
        ReplayApiProvider.ints[26] = 18;
        ReplayApiProvider.ints[27] = 25;
        ReplayApiProvider.ints[28] = 22;
        ReplayApiProvider.ints[29] = 26;
        ReplayApiProvider.ints[30] = 23;
        ReplayApiProvider.ints[31] = 24;
        ReplayApiProvider.ints[32] = 32;
        ReplayApiProvider.ints[33] = 27;
        ReplayApiProvider.ints[34] = 28;
        ReplayApiProvider.ints[35] = 29;
        ReplayApiProvider.ints[36] = 30;
        ReplayApiProvider.ints[37] = 31;
        ReplayApiProvider.ints[38] = 35;
        ReplayApiProvider.ints[39] = 37;
        ReplayApiProvider.ints[40] = 38;
        ReplayApiProvider.ints[41] = 39;
        ReplayApiProvider.ints[42] = 40;
        // ints[43] is 41, the size of the strings table, one more than the highest strings index
        // 40.
        ReplayApiProvider.ints[43] = 41;
    }

    public void setSaveInterval(final int interval) {
        // The requested interval is scaled by ints[2] and ints[3]: for example 5 becomes 5 * 60 *
        // 20 = 6000. The product is computed in int, so it stays exact only up to an interval of
        // 1789569. The || stops early when call site 20 yields null, so call sites 22 and 21 never
        // get a null saver; otherwise a new saver is made only when the current one's long
        // interval differs.
        if (dispatchGetSaver(this) == null || dispatchGetSaveInterval(dispatchGetSaverCurrent(this)) != interval * ReplayApiProvider.ints[2] * ReplayApiProvider.ints[3]) {
            // The new saver receives the scaled value, the same number the comparison above used.
            dispatchSetReplaySaver(this, new ReplaySaver(interval * ReplayApiProvider.ints[2] * ReplayApiProvider.ints[3]));
            // The saver that gets started is whatever call site 25 returns after call site 23 has
            // run.
            dispatchStartSaver(dispatchGetSaverNew(this));
        }
    }

    public String createSnapshot(final Integer seconds) {
        // Forwards to call site 26, typed (Integer) to String.
        return dispatchCreateSnapshot(seconds);
    }

    public String teleportToNPC(final Player player, final String toUUID) {
        // Forwards to call site 27, typed (Player, String) to String.
        return dispatchTeleportToNpc(player, toUUID);
    }

    public boolean deleteReplayID(final String replayId) {
        // Forwards to call site 28, typed (String) to boolean.
        return dispatchDeleteReplayId(replayId);
    }

    public String getLastSnapshot() {
        // Forwards to call site 29, which shares the () to String type of call site 3.
        return dispatchGetLastSnapshot();
    }

    // Base64 input, key is the full digest of the given key.
    private static String decryptDes(String encoded, final String key) {
        try {
            // Unlike decryptDesWithDigest, the whole digest is used as the key bytes, with no
            // truncation.
            final byte[] digest = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec secretKeySpec = new SecretKeySpec(digest, "");
            final Cipher cipher = Cipher.getInstance("");
            // ints[4] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ReplayApiProvider.ints[4], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // On failure the trace is printed and null is returned, leaving that strings slot
            // null.
            ex.printStackTrace();
            return null;
        }
    }

    public void reloadPlugin() {
        // Call site 31 gives the console sender and call site 30 runs strings[2] as a command for
        // it; the boolean result is dropped.
        dispatchCommand(dispatchGetConsoleSender(), ReplayApiProvider.strings[ReplayApiProvider.ints[4]]);
    }

    public void update(final ReplayServerSettings serverSettings) {
        // Each setting is read through two separate call sites, 32 to test and 34 to fetch, so the
        // settings object is asked twice; a null location skips the update.
        if (dispatchReadLocationCheck(serverSettings) != null) {
            dispatchSetLocation(this, dispatchReadLocation(serverSettings));
        }
        if (dispatchReadServerNameCheck(serverSettings) != null) {
            // The server name is tested through call site 35, read again through 37 and applied
            // through 36.
            dispatchApplyServerName(this, dispatchReadServerName(serverSettings));
        }
        if (dispatchReadMapNameCheck(serverSettings) != null) {
            // The map name is tested through call site 38, read again through 40 and applied
            // through 39.
            dispatchApplyMapName(this, dispatchReadMapName(serverSettings));
        }
        // A save interval equal to ints[6], which is -2, is skipped; any other value is read again
        // through call site 43 and applied through 42.
        if (dispatchReadSaveIntervalCheck(serverSettings) != ReplayApiProvider.ints[6]) {
            dispatchSetSaveInterval(this, dispatchReadSaveInterval(serverSettings));
        }
    }

    public void setMapName(final String name) {
        // Forwards to call site 44, which shares the (String) to void type of call sites 0 and 15.
        dispatchSetMapName(name);
    }

    private static void dispatchAddMessage(final String message) {
        CallSiteLink entry;
        // A null cell means not yet linked; two threads may both link, and store keeps whichever
        // entry is written first.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(0)) == null) {
            try {
                // link runs the bootstrap handle with this class's own lookup, a name string and
                // the expected type; that type is also checked against the linked target.
                entry = ReplayApiProvider.CallSiteLink.store(0, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidString()), null);
            }
            catch (LinkageError error) {
                // A LinkageError, including the BootstrapMethodError that link wraps failures in,
                // is cached so this call site never tries to link again.
                entry = ReplayApiProvider.CallSiteLink.store(0, null, error);
            }
        }
        // get throws the cached error if there is one; invokeExact needs the call and the linked
        // target to agree exactly on parameter and return types.
        try {
            ((CallSite)entry.get()).getTarget().invokeExact(message);
        }
        catch (Throwable thrown) {
            // rethrow passes the target's own exception through unchanged, whether checked or not;
            // the throw keyword only tells the compiler this path ends.
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    /**
     * Cell 1 holds this method handle rather than a call site, and every dispatch method reuses it
     * to link its own call site.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLink entry;
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(1)) == null) {
            try {
                // The handle is a static method of this class with the bootstrapType shape, the
                // same shape bootstrap has.
                entry = ReplayApiProvider.CallSiteLink.store(1, MethodHandles.lookup().findStatic(ReplayApiProvider.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflection failures are turned into LinkageErrors so that get can throw them the
                // same way as errors caught directly.
                entry = ReplayApiProvider.CallSiteLink.store(1, null, ReplayApiProvider.CallSiteLink.toError(ex));
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(1, null, error);
            }
        }
        // If lookup failed, get throws the cached error here, before any call site is linked.
        return (MethodHandle)entry.get();
    }

    private static MethodType bootstrapType() {
        // The parameters Lookup, String and MethodType match the arguments every dispatch method
        // passes to CallSiteLink.link, in that order.
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType typeVoidString() {
        // Shared by call sites 0, 15 and 44.
        return MethodType.methodType(Void.TYPE, new Class[] { String.class });
    }

    private static String dispatchCreateSnapshotPlayer(final Integer seconds, final Player player) {
        CallSiteLink entry;
        // Cell 2, typed (Integer, Player) to String; the cast on the result must keep matching
        // that return type or invokeExact throws WrongMethodTypeException.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(2)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(2, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringIntegerPlayer()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(2, null, error);
            }
        }
        try {
            return (String)((CallSite)entry.get()).getTarget().invokeExact(seconds, player);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeStringIntegerPlayer() {
        return MethodType.methodType(String.class, new Class[] { Integer.class, Player.class });
    }

    private static String dispatchGetReplayName() {
        CallSiteLink entry;
        // Cell 3, typed () to String.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(3)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(3, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeString()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(3, null, error);
            }
        }
        try {
            return (String)((CallSite)entry.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeString() {
        // Shared by call sites 3, 19 and 29.
        return MethodType.methodType(String.class, new Class[0]);
    }

    private static void dispatchSaveReplay() {
        CallSiteLink entry;
        // Cell 4, typed () to void; the result is not used, so the call carries no cast.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(4)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(4, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeVoid()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(4, null, error);
            }
        }
        try {
            ((CallSite)entry.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeVoid() {
        return MethodType.methodType(Void.TYPE, new Class[0]);
    }

    private static YamlConfiguration dispatchLoadConfiguration(final File file) {
        CallSiteLink entry;
        // Cell 5 turns a File into a YamlConfiguration; it is used only by the constructor.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(5)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(5, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeYamlConfigurationFile()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(5, null, error);
            }
        }
        try {
            return (YamlConfiguration)((CallSite)entry.get()).getTarget().invokeExact(file);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeYamlConfigurationFile() {
        return MethodType.methodType(YamlConfiguration.class, new Class[] { File.class });
    }

    private static File dispatchGetConfigFile(final ReplayApiProvider replayApiProvider) {
        CallSiteLink entry;
        // Cell 6 reads a File for the given instance; the constructor calls it after configFile
        // has been set.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(6)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(6, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFileReplayApiProvider()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(6, null, error);
            }
        }
        try {
            return (File)((CallSite)entry.get()).getTarget().invokeExact(replayApiProvider);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeFileReplayApiProvider() {
        // Shared by call sites 6 and 12.
        return MethodType.methodType(File.class, new Class[] { ReplayApiProvider.class });
    }

    private static boolean dispatchIsPlayingBackAReplay(final Player player) {
        CallSiteLink entry;
        // Cell 7, typed (Player) to boolean; the primitive cast is what makes the invokeExact type
        // match.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(7)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(7, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBooleanPlayer()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(7, null, error);
            }
        }
        try {
            return (boolean)((CallSite)entry.get()).getTarget().invokeExact(player);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeBooleanPlayer() {
        // Shared by call sites 7 and 17.
        return MethodType.methodType(Boolean.TYPE, new Class[] { Player.class });
    }

    private static void dispatchSetSpectatorLocation(final Location location) {
        CallSiteLink entry;
        // Cell 8, typed (Location) to void.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(8)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(8, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidLocation()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(8, null, error);
            }
        }
        try {
            ((CallSite)entry.get()).getTarget().invokeExact(location);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeVoidLocation() {
        return MethodType.methodType(Void.TYPE, new Class[] { Location.class });
    }

    private static void dispatchSetServerName(final ReplayApiProvider replayApiProvider, final String serverName) {
        CallSiteLink entry;
        // Cell 9, typed (ReplayApiProvider, String) to void; the instance is passed explicitly
        // because the dispatch method is static.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(9)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(9, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidReplayApiProviderString()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(9, null, error);
            }
        }
        try {
            ((CallSite)entry.get()).getTarget().invokeExact(replayApiProvider, serverName);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeVoidReplayApiProviderString() {
        // Shared by call sites 9, 36 and 39.
        return MethodType.methodType(Void.TYPE, new Class[] { ReplayApiProvider.class, String.class });
    }

    private static void dispatchSaveConfigurationFile(final FileConfiguration fileConfiguration, final File file) {
        CallSiteLink entry;
        // Cell 10 writes a FileConfiguration to a File; saveConfiguration supplies both values
        // from call sites 11 and 12.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(10)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(10, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidFileConfigurationFile()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(10, null, error);
            }
        }
        try {
            ((CallSite)entry.get()).getTarget().invokeExact(fileConfiguration, file);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeVoidFileConfigurationFile() {
        return MethodType.methodType(Void.TYPE, new Class[] { FileConfiguration.class, File.class });
    }

    private static FileConfiguration dispatchGetConfiguration(final ReplayApiProvider replayApiProvider) {
        CallSiteLink entry;
        // Cell 11 reads the configuration for the given instance.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(11)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(11, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFileConfigurationReplayApiProvider()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(11, null, error);
            }
        }
        try {
            return (FileConfiguration)((CallSite)entry.get()).getTarget().invokeExact(replayApiProvider);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeFileConfigurationReplayApiProvider() {
        return MethodType.methodType(FileConfiguration.class, new Class[] { ReplayApiProvider.class });
    }

    private static File dispatchGetConfigFileForSave(final ReplayApiProvider replayApiProvider) {
        CallSiteLink entry;
        // Cell 12 reads a File for the given instance; it has the same type as cell 6 but a
        // separate link.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(12)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(12, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFileReplayApiProvider()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(12, null, error);
            }
        }
        try {
            return (File)((CallSite)entry.get()).getTarget().invokeExact(replayApiProvider);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static Plugin dispatchGetPlugin(final PluginManager pluginManager, final String pluginName) {
        CallSiteLink entry;
        // Cell 13 looks a plugin up by name in the given manager.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(13)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(13, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typePluginPluginManagerString()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(13, null, error);
            }
        }
        try {
            return (Plugin)((CallSite)entry.get()).getTarget().invokeExact(pluginManager, pluginName);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typePluginPluginManagerString() {
        return MethodType.methodType(Plugin.class, new Class[] { PluginManager.class, String.class });
    }

    private static PluginManager dispatchGetPluginManager() {
        CallSiteLink entry;
        // Cell 14 supplies the plugin manager with no arguments.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(14)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(14, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typePluginManager()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(14, null, error);
            }
        }
        try {
            return (PluginManager)((CallSite)entry.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typePluginManager() {
        return MethodType.methodType(PluginManager.class, new Class[0]);
    }

    private static void dispatchSetReplayName(final String replayName) {
        CallSiteLink entry;
        // Cell 15, typed (String) to void.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(15)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(15, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidString()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(15, null, error);
            }
        }
        try {
            ((CallSite)entry.get()).getTarget().invokeExact(replayName);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static Integer dispatchGetTime() {
        CallSiteLink entry;
        // Cell 16 returns a boxed Integer, so a null result reaches the caller as null.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(16)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(16, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeInteger()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(16, null, error);
            }
        }
        try {
            return (Integer)((CallSite)entry.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeInteger() {
        return MethodType.methodType(Integer.class, new Class[0]);
    }

    private static boolean dispatchCheckIfReplayEnds(final Player player) {
        CallSiteLink entry;
        // Cell 17, typed (Player) to boolean, linked separately from cell 7.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(17)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(17, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBooleanPlayer()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(17, null, error);
            }
        }
        try {
            return (boolean)((CallSite)entry.get()).getTarget().invokeExact(player);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static boolean dispatchPlayReplayId(final String replayId, final Player player) {
        CallSiteLink entry;
        // Cell 18, typed (String, Player) to boolean.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(18)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(18, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBooleanStringPlayer()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(18, null, error);
            }
        }
        try {
            return (boolean)((CallSite)entry.get()).getTarget().invokeExact(replayId, player);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeBooleanStringPlayer() {
        return MethodType.methodType(Boolean.TYPE, new Class[] { String.class, Player.class });
    }

    private static String dispatchGetReplayId() {
        CallSiteLink entry;
        // Cell 19, typed () to String.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(19)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(19, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeString()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(19, null, error);
            }
        }
        try {
            return (String)((CallSite)entry.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static ReplaySaver dispatchGetSaver(final ReplayApiProvider replayApiProvider) {
        CallSiteLink entry;
        // Cell 20 gives the null check that setSaveInterval runs first.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(20)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(20, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeReplaySaverReplayApiProvider()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(20, null, error);
            }
        }
        try {
            return (ReplaySaver)((CallSite)entry.get()).getTarget().invokeExact(replayApiProvider);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeReplaySaverReplayApiProvider() {
        return MethodType.methodType(ReplaySaver.class, new Class[] { ReplayApiProvider.class });
    }

    /**
     * Returns long, so setSaveInterval's int product is widened before the comparison.
     */
    private static long dispatchGetSaveInterval(final ReplaySaver replaySaver) {
        CallSiteLink entry;
        // Cell 21 reads a saver's interval as a long.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(21)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(21, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeLongReplaySaver()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(21, null, error);
            }
        }
        try {
            return (long)((CallSite)entry.get()).getTarget().invokeExact(replaySaver);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeLongReplaySaver() {
        return MethodType.methodType(Long.TYPE, new Class[] { ReplaySaver.class });
    }

    private static ReplaySaver dispatchGetSaverCurrent(final ReplayApiProvider replayApiProvider) {
        CallSiteLink entry;
        // Cell 22 gives the saver whose interval is compared, linked separately from cell 20.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(22)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(22, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeReplaySaverReplayApiProvider()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(22, null, error);
            }
        }
        try {
            return (ReplaySaver)((CallSite)entry.get()).getTarget().invokeExact(replayApiProvider);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static void dispatchSetReplaySaver(final ReplayApiProvider replayApiProvider, final ReplaySaver replaySaver) {
        CallSiteLink entry;
        // Cell 23 hands a new saver to the given instance.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(23)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(23, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidReplayApiProviderReplaySaver()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(23, null, error);
            }
        }
        try {
            ((CallSite)entry.get()).getTarget().invokeExact(replayApiProvider, replaySaver);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeVoidReplayApiProviderReplaySaver() {
        return MethodType.methodType(Void.TYPE, new Class[] { ReplayApiProvider.class, ReplaySaver.class });
    }

    private static void dispatchStartSaver(final ReplaySaver replaySaver) {
        CallSiteLink entry;
        // Cell 24 starts the given saver; setSaveInterval calls it last.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(24)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(24, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidReplaySaver()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(24, null, error);
            }
        }
        try {
            ((CallSite)entry.get()).getTarget().invokeExact(replaySaver);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeVoidReplaySaver() {
        return MethodType.methodType(Void.TYPE, new Class[] { ReplaySaver.class });
    }

    private static ReplaySaver dispatchGetSaverNew(final ReplayApiProvider replayApiProvider) {
        CallSiteLink entry;
        // Cell 25 reads a saver back after call site 23 has set one.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(25)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(25, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeReplaySaverReplayApiProvider()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(25, null, error);
            }
        }
        try {
            return (ReplaySaver)((CallSite)entry.get()).getTarget().invokeExact(replayApiProvider);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static String dispatchCreateSnapshot(final Integer seconds) {
        CallSiteLink entry;
        // Cell 26, typed (Integer) to String.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(26)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(26, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringInteger()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(26, null, error);
            }
        }
        try {
            return (String)((CallSite)entry.get()).getTarget().invokeExact(seconds);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeStringInteger() {
        return MethodType.methodType(String.class, new Class[] { Integer.class });
    }

    private static String dispatchTeleportToNpc(final Player player, final String toUUID) {
        CallSiteLink entry;
        // Cell 27, typed (Player, String) to String; the arguments keep their declared order.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(27)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(27, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringPlayerString()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(27, null, error);
            }
        }
        try {
            return (String)((CallSite)entry.get()).getTarget().invokeExact(player, toUUID);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeStringPlayerString() {
        return MethodType.methodType(String.class, new Class[] { Player.class, String.class });
    }

    private static boolean dispatchDeleteReplayId(final String replayId) {
        CallSiteLink entry;
        // Cell 28, typed (String) to boolean.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(28)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(28, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBooleanString()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(28, null, error);
            }
        }
        try {
            return (boolean)((CallSite)entry.get()).getTarget().invokeExact(replayId);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeBooleanString() {
        return MethodType.methodType(Boolean.TYPE, new Class[] { String.class });
    }

    private static String dispatchGetLastSnapshot() {
        CallSiteLink entry;
        // Cell 29, typed () to String.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(29)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(29, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeString()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(29, null, error);
            }
        }
        try {
            return (String)((CallSite)entry.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static boolean dispatchCommand(final CommandSender commandSender, final String command) {
        CallSiteLink entry;
        // Cell 30 runs a command string for a sender and returns a boolean, which reloadPlugin
        // ignores.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(30)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(30, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBooleanCommandSenderString()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(30, null, error);
            }
        }
        try {
            return (boolean)((CallSite)entry.get()).getTarget().invokeExact(commandSender, command);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeBooleanCommandSenderString() {
        return MethodType.methodType(Boolean.TYPE, new Class[] { CommandSender.class, String.class });
    }

    private static ConsoleCommandSender dispatchGetConsoleSender() {
        CallSiteLink entry;
        // Cell 31 supplies the console sender with no arguments.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(31)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(31, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConsoleCommandSender()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(31, null, error);
            }
        }
        try {
            return (ConsoleCommandSender)((CallSite)entry.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeConsoleCommandSender() {
        return MethodType.methodType(ConsoleCommandSender.class, new Class[0]);
    }

    private static Location dispatchReadLocationCheck(final ReplayServerSettings replayServerSettings) {
        CallSiteLink entry;
        // Cell 32 reads a Location from the settings; update uses it only for a null test.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(32)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(32, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeLocationReplayServerSettings()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(32, null, error);
            }
        }
        try {
            return (Location)((CallSite)entry.get()).getTarget().invokeExact(replayServerSettings);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeLocationReplayServerSettings() {
        // Shared by call sites 32 and 34.
        return MethodType.methodType(Location.class, new Class[] { ReplayServerSettings.class });
    }

    private static void dispatchSetLocation(final ReplayApiProvider replayApiProvider, final Location location) {
        CallSiteLink entry;
        // Cell 33 applies a Location to the given instance.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(33)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(33, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidReplayApiProviderLocation()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(33, null, error);
            }
        }
        try {
            ((CallSite)entry.get()).getTarget().invokeExact(replayApiProvider, location);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeVoidReplayApiProviderLocation() {
        return MethodType.methodType(Void.TYPE, new Class[] { ReplayApiProvider.class, Location.class });
    }

    private static Location dispatchReadLocation(final ReplayServerSettings replayServerSettings) {
        CallSiteLink entry;
        // Cell 34 reads the Location that update then applies.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(34)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(34, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeLocationReplayServerSettings()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(34, null, error);
            }
        }
        try {
            return (Location)((CallSite)entry.get()).getTarget().invokeExact(replayServerSettings);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static String dispatchReadServerNameCheck(final ReplayServerSettings replayServerSettings) {
        CallSiteLink entry;
        // Cell 35 reads the server name for update's null test.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(35)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(35, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringReplayServerSettings()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(35, null, error);
            }
        }
        try {
            return (String)((CallSite)entry.get()).getTarget().invokeExact(replayServerSettings);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeStringReplayServerSettings() {
        // Shared by call sites 35, 37, 38 and 40.
        return MethodType.methodType(String.class, new Class[] { ReplayServerSettings.class });
    }

    private static void dispatchApplyServerName(final ReplayApiProvider replayApiProvider, final String serverName) {
        CallSiteLink entry;
        // Cell 36 applies the server name; it has the same type as cell 9 but a separate link.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(36)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(36, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidReplayApiProviderString()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(36, null, error);
            }
        }
        try {
            ((CallSite)entry.get()).getTarget().invokeExact(replayApiProvider, serverName);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static String dispatchReadServerName(final ReplayServerSettings replayServerSettings) {
        CallSiteLink entry;
        // Cell 37 reads the server name value that update applies.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(37)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(37, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringReplayServerSettings()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(37, null, error);
            }
        }
        try {
            return (String)((CallSite)entry.get()).getTarget().invokeExact(replayServerSettings);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static String dispatchReadMapNameCheck(final ReplayServerSettings replayServerSettings) {
        CallSiteLink entry;
        // Cell 38 reads the map name for update's null test.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(38)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(38, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringReplayServerSettings()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(38, null, error);
            }
        }
        try {
            return (String)((CallSite)entry.get()).getTarget().invokeExact(replayServerSettings);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static void dispatchApplyMapName(final ReplayApiProvider replayApiProvider, final String mapName) {
        CallSiteLink entry;
        // Cell 39 applies the map name to the given instance.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(39)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(39, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidReplayApiProviderString()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(39, null, error);
            }
        }
        try {
            ((CallSite)entry.get()).getTarget().invokeExact(replayApiProvider, mapName);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static String dispatchReadMapName(final ReplayServerSettings replayServerSettings) {
        CallSiteLink entry;
        // Cell 40 reads the map name value that update applies.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(40)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(40, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringReplayServerSettings()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(40, null, error);
            }
        }
        try {
            return (String)((CallSite)entry.get()).getTarget().invokeExact(replayServerSettings);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static int dispatchReadSaveIntervalCheck(final ReplayServerSettings replayServerSettings) {
        CallSiteLink entry;
        // Cell 41 returns a primitive int, which update compares with -2.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(41)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(41, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeIntReplayServerSettings()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(41, null, error);
            }
        }
        try {
            return (int)((CallSite)entry.get()).getTarget().invokeExact(replayServerSettings);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeIntReplayServerSettings() {
        // Shared by call sites 41 and 43.
        return MethodType.methodType(Integer.TYPE, new Class[] { ReplayServerSettings.class });
    }

    private static void dispatchSetSaveInterval(final ReplayApiProvider replayApiProvider, final int interval) {
        CallSiteLink entry;
        // Cell 42 applies an int save interval to the given instance.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(42)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(42, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidReplayApiProviderInt()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(42, null, error);
            }
        }
        try {
            ((CallSite)entry.get()).getTarget().invokeExact(replayApiProvider, interval);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static MethodType typeVoidReplayApiProviderInt() {
        return MethodType.methodType(Void.TYPE, new Class[] { ReplayApiProvider.class, Integer.TYPE });
    }

    private static int dispatchReadSaveInterval(final ReplayServerSettings replayServerSettings) {
        CallSiteLink entry;
        // Cell 43 reads the save interval that update applies.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(43)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(43, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeIntReplayServerSettings()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(43, null, error);
            }
        }
        try {
            return (int)((CallSite)entry.get()).getTarget().invokeExact(replayServerSettings);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    private static void dispatchSetMapName(final String mapName) {
        CallSiteLink entry;
        // Cell 44, the highest cell, which is why cells has 45 slots.
        if ((entry = ReplayApiProvider.CallSiteLink.cells.get(44)) == null) {
            try {
                entry = ReplayApiProvider.CallSiteLink.store(44, ReplayApiProvider.CallSiteLink.link(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidString()), null);
            }
            catch (LinkageError error) {
                entry = ReplayApiProvider.CallSiteLink.store(44, null, error);
            }
        }
        try {
            ((CallSite)entry.get()).getTarget().invokeExact(mapName);
        }
        catch (Throwable thrown) {
            throw ReplayApiProvider.CallSiteLink.rethrow(thrown);
        }
    }

    // Caches, per call site, either the linked value or the linkage error raised while linking it.
    private static final class CallSiteLink
    {
        /**
         * One slot per call site: index 1 is the bootstrap handle and 0 and 2 to 44 are dispatch
         * call sites; the atomic array lets threads share entries without locking.
         */
        static final AtomicReferenceArray<CallSiteLink> cells;
        final Object value;
        /**
         * In every shown call of store, exactly one of value and error is non-null.
         */
        final LinkageError error;
        
        CallSiteLink(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static CallSiteLink store(final int cell, final Object value, final LinkageError linkageError) {
            // compareAndSet only replaces null, so a thread that loses the race drops its own
            // entry and reads back the winner's, and all threads use the same call site.
            CallSiteLink.cells.compareAndSet(cell, null, new CallSiteLink(value, linkageError));
            return CallSiteLink.cells.get(cell);
        }
        
        Object get() {
            if (this.error != null) {
                // The same error instance is thrown on every call, so a failed link is never
                // retried.
                throw this.error;
            }
            return this.value;
        }
        
        static Object link(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // invokeWithArguments spreads the arguments, so arguments must be lookup, name and
                // type in the order the bootstrap handle expects.
                final Object callSite = bootstrap.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the expected MethodType; a target of any other type is refused
                // here, so a mismatch surfaces at link time and not at invokeExact.
                if (!((CallSite)callSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            }
            catch (Error error) {
                // Errors, including LinkageErrors, pass through as they are.
                throw error;
            }
            catch (Throwable thrown) {
                // Checked and runtime exceptions become BootstrapMethodError, a LinkageError, so
                // the dispatch methods' catch blocks can cache them.
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // The handle must take at least two parameters with a Lookup first, or linking
                // fails at once.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap result is passed through an identity handle of the class in
                // arguments[2], which casts it to that type.
                return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static LinkageError toError(final ReflectiveOperationException ex) {
            // A LinkageError already carried as the cause is returned as it is, not wrapped again.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // IncompatibleClassChangeError is the fallback; the checks below replace it for
            // access, missing method and missing field failures.
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the original exception's cause when it has one, otherwise the exception
            // itself, so the reflective failure stays in the chain.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        // Throws any throwable without declaring it.
        static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
            // The unchecked cast lets a checked Throwable leave without being declared; no
            // RuntimeException is ever returned.
            throw (T)thrown;
        }
        
        static {
            // 45 slots cover cells 0 through 44, all starting null as not yet linked.
            cells = new AtomicReferenceArray<CallSiteLink>(45);
        }
    }
}
