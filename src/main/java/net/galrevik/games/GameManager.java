/*
 * Runs a game server's setup: a GameManager keeps a BukkitCore and the current Game, and
 * loadConfiguration reads this server's stored setting, builds a GameConfiguration from it and
 * creates, types, starts and initialises a Game, falling back to DefaultFallback when a typed game
 * fails. Almost every call and field access goes through a small static helper that invokes a
 * cached CallSite. Each site is resolved on first use by Linkage.link, whose handler reads a
 * member spec from lookupSpecs and finds it with MethodHandles.Lookup. The static initialiser must
 * fill constants, then strings, then lookupSpecs and classes, since each table is built from the
 * one before it.
 */
package net.galrevik.games;

import eu.thesimplecloud.api.service.ICloudService;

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
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.GameAPIBuilder;
import net.galrevik.gameapi.GameStyle;
import net.galrevik.games.defaultfallback.DefaultFallback;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.ServerSettingAdapter;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.enums.StatisticsType;

import org.bson.Document;

/**
 * Holds one BukkitCore and one Game; equals, hashCode and toString compare, hash and print exactly
 * those two values, both read back through call sites rather than the fields directly.
 */
public class GameManager {
    /**
     * Integer table filled by initConstants and used for every index, size, mode and flag in the
     * class; it must be filled before any other static code runs.
     */
    private static int[] constants;
    /**
     * Decoded text table: initStrings fills it, and initLookups, the log messages, the lookup keys
     * and toString all read from it by constants index.
     */
    private static String[] strings;
    /**
     * Field types for bootstrap's getter and setter lookups, indexed by the number stored in a
     * spec's third part.
     */
    private static Class[] classes;
    /**
     * Member specs chosen by bootstrap through the numeric call-site name; each entry is one
     * decoded string split into owner, member name, descriptor or class index, and a kind marker.
     */
    private static String[] lookupSpecs;
    /**
     * The current game; setGame, getGame and loadConfiguration all reach it through call sites,
     * not by direct field access.
     */
    public Game game;
    /**
     * Set once by the constructor and never reassigned; may be null if the caller passes null, in
     * which case hashCode adds 43 for it and equals matches only another null.
     */
    public final BukkitCore bukkitCore;

    static {
        // Order matters: initStrings indexes by constants and initLookups copies from strings, so
        // running either before initConstants would fail on null arrays.
        initConstants();
        initStrings();
        initLookups();
    }

    // Resolves an encoded member reference into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        // Any failure below is printed and turned into a null return; Linkage.link then rejects
        // null as not being a CallSite and wraps that in a BootstrapMethodError, which the calling
        // helper caches.
        try {
            // The call-site name is a decimal index, for example "7" picks lookupSpecs[7]; the
            // spec is split with String.split, so the delimiter from strings is read as a regular
            // expression.
            String[] parts = lookupSpecs[Integer.parseInt(name)].split(strings[constants[23]]);
            // Part 0 is a class name loaded with Class.forName, which uses the class loader of
            // GameManager.
            Class<?> owner = Class.forName(parts[constants[0]]);
            String targetName = parts[constants[1]];
            MethodHandle target = null;
            // The kind is the length of part 3, not its content: with constants 0 to 5 being 0, 1,
            // 2, 3, 4, 5, a length of 2 means virtual method, 0 or 1 static method, 3 getter, 4
            // static getter, 5 setter, anything longer a static setter.
            int kind = parts[constants[3]].length();
            if (kind <= constants[2]) {
                // For methods, part 2 is a JVM method descriptor resolved against the class loader
                // of GameManager; a virtual handle gains the receiver as its first parameter.
                MethodType methodType = MethodType.fromMethodDescriptorString(parts[constants[2]], GameManager.class.getClassLoader());
                //noinspection ConstantConditions
                if (kind == constants[2]) target = lookup.findVirtual(owner, targetName, methodType);
                else target = lookup.findStatic(owner, targetName, methodType);
            } else {
                // For fields, part 2 is a decimal index into classes (0 Game, 1 GameType, 2
                // BukkitCore), so only fields of those three types can be reached.
                Class<?> fieldType = classes[Integer.parseInt(parts[constants[2]])];
                //noinspection ConstantConditions
                if (kind == constants[3]) target = lookup.findGetter(owner, targetName, fieldType);
                else if (kind == constants[4]) target = lookup.findStaticGetter(owner, targetName, fieldType);
                else if (kind == constants[5]) target = lookup.findSetter(owner, targetName, fieldType);
                else target = lookup.findStaticSetter(owner, targetName, fieldType);
            }
            // A ConstantCallSite never changes its target, so one successful link serves every
            // later call through the same cell.
            return new ConstantCallSite(target);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int hashCode() {
        // Starts at 1, multiplies by 59 (constants[18]) for each value and adds 43 (constants[19])
        // for a null one; with both values null the trace is (1*59+43)*59+43 = 102*59+43 = 6061.
        int result = constants[1];
        Object $bukkitCore = bukkitCoreOf(this);
        // A non-null bukkitCore contributes whatever the cell 2 call site returns for it.
        result = result * constants[18] + ($bukkitCore == null ? constants[19] : hashOfBukkitCore($bukkitCore));
        Object $game = gameOf(this);
        result = result * constants[18] + ($game == null ? constants[19] : hashOfGame($game));
        return result;
    }

    /**
     * Decodes one table entry: Base64 text, decrypted with DES under a key derived from the second
     * argument. Prints the stack trace and returns null on any failure, so a bad entry leaves a
     * null slot in strings instead of aborting class loading.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            // Hashes the key string's UTF-8 bytes with the MessageDigest named by the literal
            // argument.
            byte[] keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            // DES takes an 8-byte key: constants[8] is (36+115-137+149) ^ (27+120-17+41) = 163 ^
            // 171 = 8, and Arrays.copyOf truncates a longer digest or pads a shorter one with zero
            // bytes.
            byte[] keyData = Arrays.copyOf(keyBytes, constants[8]);
            SecretKeySpec spec = new SecretKeySpec(keyData, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], spec);
            // The input is Base64 text; the decrypted bytes are read back as UTF-8.
            byte[] encryptedValue = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(encryptedValue), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only stores the core; no game exists until setGame or loadConfiguration assigns one.
     */
    public GameManager(BukkitCore bukkitCore) {
        this.bukkitCore = bukkitCore;
    }

    /**
     * Decodes one table entry by XOR: the Base64 input is first decoded to a UTF-8 string, then
     * each char is XORed with the key char at the same position, cycling through the key.
     */
    private static String decodeXor(String encoded, String key) {
        // Decoding to a String before the XOR means the loop works on UTF-16 chars, not raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] plain = key.toCharArray();
        // constants[0] is 0, so the first char is paired with the first key char.
        int offset = constants[0];
        for (char nextChar : encoded.toCharArray()) {
            // The modulo wraps the key: with a 3-char key, chars 0 to 4 use key chars 0, 1, 2, 0,
            // 1.
            builder.append((char) (nextChar ^ plain[offset % plain.length]));
            offset++;
        }
        return String.valueOf(builder);
    }

    /**
     * Like decryptDes, but the whole digest is the key and both the digest and cipher algorithms
     * come from the literal arguments; failures print a stack trace and yield null.
     */
    private static String decryptHashedKey(String encoded, String key) {
        try {
            // The digest length becomes the key length, since no copyOf trims it here.
            byte[] keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec spec = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            // Again decrypt mode, since constants[2] is 2.
            cipher.init(constants[2], spec);
            byte[] encryptedValue = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(encryptedValue), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // constants[75] is 0xe ^ 0x5b ^ (0x5a ^ 0x44) = 0x55 ^ 0x1e = 75, so slots 0 to 74 exist.
        strings = new String[constants[75]];

        // Slots are filled in no particular order and by three different decoders; every slot from
        // 0 to 74 is written once, and any decoder failure leaves null in that slot.
        strings[constants[0]] = decryptHashedKey("", "");
        strings[constants[1]] = decryptHashedKey("", "");
        strings[constants[2]] = decryptHashedKey("", "");
        strings[constants[3]] = decryptDes("", "");
        strings[constants[4]] = decodeXor("", "");
        strings[constants[5]] = decodeXor("", "");
        strings[constants[6]] = decryptDes("", "");
        strings[constants[7]] = decodeXor("", "");
        strings[constants[8]] = decryptDes("", "");
        strings[constants[9]] = decryptDes("", "");
        strings[constants[10]] = decodeXor("", "");
        strings[constants[11]] = decodeXor("", "");
        strings[constants[12]] = decryptDes("", "");
        strings[constants[13]] = decryptHashedKey("", "");
        strings[constants[14]] = decodeXor("", "");
        strings[constants[15]] = decryptHashedKey("", "");
        strings[constants[16]] = decryptHashedKey("", "");
        strings[constants[17]] = decryptHashedKey("", "");
        strings[constants[20]] = decryptHashedKey("", "");
        strings[constants[21]] = decryptDes("", "");
        strings[constants[22]] = decodeXor("", "");
        strings[constants[23]] = decodeXor("", "");
        strings[constants[26]] = decryptHashedKey("", "");
        strings[constants[27]] = decryptHashedKey("", "");
        strings[constants[28]] = decryptDes("", "");
        strings[constants[29]] = decodeXor("", "");
        strings[constants[30]] = decryptHashedKey("", "");
        strings[constants[31]] = decryptDes("", "");
        strings[constants[33]] = decodeXor("", "");
        strings[constants[34]] = decryptDes("", "");
        strings[constants[35]] = decodeXor("", "");
        strings[constants[32]] = decryptDes("", "");
        strings[constants[25]] = decodeXor("", "");
        strings[constants[38]] = decryptHashedKey("", "");
        strings[constants[39]] = decryptDes("", "");
        strings[constants[40]] = decodeXor("", "");
        strings[constants[42]] = decodeXor("", "");
        strings[constants[44]] = decryptHashedKey("", "");
        strings[constants[45]] = decryptDes("", "");
        strings[constants[36]] = decryptHashedKey("", "");
        strings[constants[47]] = decryptDes("", "");
        strings[constants[48]] = decryptDes("", "");
        strings[constants[41]] = decodeXor("", "");
        strings[constants[19]] = decodeXor("", "");
        strings[constants[43]] = decryptHashedKey("", "");
        strings[constants[46]] = decryptHashedKey("", "");
        strings[constants[50]] = decryptHashedKey("", "");
        strings[constants[51]] = decodeXor("", "");
        strings[constants[49]] = decryptHashedKey("", "");
        strings[constants[52]] = decodeXor("", "");
        strings[constants[37]] = decodeXor("", "");
        strings[constants[53]] = decryptDes("", "");
        strings[constants[54]] = decodeXor("", "");
        strings[constants[24]] = decryptDes("", "");
        strings[constants[55]] = decryptDes("", "");
        strings[constants[56]] = decodeXor("", "");
        strings[constants[57]] = decryptDes("", "");
        strings[constants[58]] = decryptDes("", "");
        strings[constants[59]] = decryptHashedKey("", "");
        strings[constants[18]] = decodeXor("", "");
        strings[constants[60]] = decryptHashedKey("", "");
        strings[constants[61]] = decodeXor("", "");
        strings[constants[62]] = decryptDes("", "");
        strings[constants[63]] = decryptHashedKey("", "");
        strings[constants[64]] = decryptHashedKey("", "");
        strings[constants[65]] = decodeXor("", "");
        strings[constants[66]] = decryptHashedKey("", "");
        strings[constants[67]] = decryptHashedKey("", "");
        strings[constants[68]] = decodeXor("", "");
        strings[constants[69]] = decodeXor("", "");
        strings[constants[70]] = decryptHashedKey("", "");
        strings[constants[71]] = decryptHashedKey("", "");
        strings[constants[72]] = decryptDes("", "");
        strings[constants[73]] = decodeXor("", "");
        strings[constants[74]] = decryptDes("", "");
    }

    /**
     * Writes the game through the cell 5 call site, typed (GameManager, Game) void.
     */
    public void setGame(Game game) {
        assignGame(this, game);
    }

    private static void initLookups() {
        // constants[24] is 0x5a ^ 0x6f = 53, so specs 0 to 52 exist; call-site names must be
        // decimal numbers in that range.
        lookupSpecs = new String[constants[24]];
        // Each spec is a copy of a decoded string from a different slot; the pairing is a fixed
        // permutation, so changing one side needs the other changed too.
        lookupSpecs[constants[25]] = strings[constants[26]];
        lookupSpecs[constants[13]] = strings[constants[27]];
        lookupSpecs[constants[15]] = strings[constants[28]];
        lookupSpecs[constants[22]] = strings[constants[29]];
        lookupSpecs[constants[10]] = strings[constants[30]];
        lookupSpecs[constants[5]] = strings[constants[31]];
        lookupSpecs[constants[32]] = strings[constants[33]];
        lookupSpecs[constants[23]] = strings[constants[34]];
        lookupSpecs[constants[28]] = strings[constants[35]];
        lookupSpecs[constants[26]] = strings[constants[32]];
        lookupSpecs[constants[36]] = strings[constants[25]];
        lookupSpecs[constants[37]] = strings[constants[38]];
        lookupSpecs[constants[21]] = strings[constants[39]];
        lookupSpecs[constants[39]] = strings[constants[40]];
        lookupSpecs[constants[41]] = strings[constants[42]];
        lookupSpecs[constants[43]] = strings[constants[44]];
        lookupSpecs[constants[9]] = strings[constants[45]];
        lookupSpecs[constants[17]] = strings[constants[36]];
        lookupSpecs[constants[46]] = strings[constants[47]];
        lookupSpecs[constants[16]] = strings[constants[48]];
        lookupSpecs[constants[38]] = strings[constants[41]];
        lookupSpecs[constants[49]] = strings[constants[19]];
        lookupSpecs[constants[42]] = strings[constants[43]];
        lookupSpecs[constants[11]] = strings[constants[46]];
        lookupSpecs[constants[30]] = strings[constants[50]];
        lookupSpecs[constants[14]] = strings[constants[51]];
        lookupSpecs[constants[50]] = strings[constants[49]];
        lookupSpecs[constants[51]] = strings[constants[52]];
        lookupSpecs[constants[6]] = strings[constants[37]];
        lookupSpecs[constants[40]] = strings[constants[53]];
        lookupSpecs[constants[44]] = strings[constants[54]];
        lookupSpecs[constants[3]] = strings[constants[24]];
        lookupSpecs[constants[4]] = strings[constants[55]];
        lookupSpecs[constants[54]] = strings[constants[56]];
        lookupSpecs[constants[8]] = strings[constants[57]];
        lookupSpecs[constants[47]] = strings[constants[58]];
        lookupSpecs[constants[35]] = strings[constants[59]];
        lookupSpecs[constants[31]] = strings[constants[18]];
        lookupSpecs[constants[20]] = strings[constants[60]];
        lookupSpecs[constants[33]] = strings[constants[61]];
        lookupSpecs[constants[45]] = strings[constants[62]];
        lookupSpecs[constants[53]] = strings[constants[63]];
        lookupSpecs[constants[19]] = strings[constants[64]];
        lookupSpecs[constants[27]] = strings[constants[65]];
        lookupSpecs[constants[52]] = strings[constants[66]];
        lookupSpecs[constants[0]] = strings[constants[67]];
        lookupSpecs[constants[29]] = strings[constants[68]];
        lookupSpecs[constants[12]] = strings[constants[69]];
        lookupSpecs[constants[34]] = strings[constants[70]];
        lookupSpecs[constants[2]] = strings[constants[71]];
        lookupSpecs[constants[7]] = strings[constants[72]];
        lookupSpecs[constants[1]] = strings[constants[73]];
        lookupSpecs[constants[48]] = strings[constants[74]];

        // constants[3] is 3, giving room for exactly the three field types bootstrap can use.
        classes = new Class[constants[3]];
        classes[constants[1]] = GameType.class;
        classes[constants[0]] = Game.class;
        classes[constants[2]] = BukkitCore.class;
    }

    @Override
    public boolean equals(Object o) {
        // constants[1] is 1, so this returns true for the same instance.
        if (o == this) return constants[1] != 0;
        // constants[0] is 0, so this is false; null also fails the instanceof test and ends here.
        if (!(o instanceof GameManager)) return constants[0] != 0;
        GameManager other = (GameManager) o;
        // Asks the other object, through cell 6, whether it accepts this one, so a subclass can
        // refuse equality with a plain GameManager.
        if (!canEqualOther(other, this)) return constants[0] != 0;
        Object this$bukkitCore = thisBukkitCore(this), other$bukkitCore = otherBukkitCore(other);
        // Two null cores count as equal; otherwise the cell 9 call site decides.
        if (this$bukkitCore == null ? other$bukkitCore != null : !equalsBukkitCore(this$bukkitCore, other$bukkitCore)) return constants[0] != 0;
        Object this$game = thisGame(this), other$game = otherGame(other);
        // Same null rule for the game, decided by the cell 12 call site.
        if (this$game == null ? other$game != null : !equalsGame(this$game, other$game)) return constants[0] != 0;
        return constants[1] != 0;
    }

    public Game getGame() {
        // Reads the game through the cell 13 call site.
        return getGameValue(this);
    }

    /**
     * Picks and starts the game for this server: the name read from the cloud service selects the
     * entry inside the stored setting document, and its contents decide between a typed game and a
     * game class named by string.
     */
    public void loadConfiguration() {
        // The name is read once and reused as the lookup key and in every message below.
        String serverGroupName = serverGroupOf(cloudServiceOf(cloudCoreOf()));
        // Appends run innermost first, so the message reads strings[0], then the name, then
        // strings[1].
        printLine(buildString(appendText(appendText2(appendText3(new StringBuilder(), strings[constants[0]]), serverGroupName), strings[constants[1]])));
        ServerSettingAdapter settingAdapter = settingAdapterOf(adapterHandlerOf(cloudCoreOf2()));
        // The finder is built from two decoded strings, strings[2] and strings[3], as key and
        // value.
        ServerSetting serverSetting = serverSettingOf(settingAdapter, finderOf(strings[constants[2]], strings[constants[3]]));
        GameConfiguration gameConfiguration = new GameConfiguration();
        // When the setting document does not pass the test for this name, two messages are printed
        // and the method returns, leaving game as it was.
        if (!documentMatches(documentOf(serverSetting), serverGroupName)) {
            printLine2(buildString2(appendText4(appendText5(appendText6(new StringBuilder(), strings[constants[4]]), serverGroupName), strings[constants[5]])));
            printLine3(strings[constants[6]]);
            return;
        }
        // The setting value for this name is read as a Document and fills gameConfiguration in
        // place; the returned configuration is not used.
        gameConfigurationFrom(gameConfiguration, (Document) settingValue(serverSetting, serverGroupName, Document.class));
        // A non-null type chooses the typed path; a null type means the configuration is read for
        // a class name instead.
        if (gameTypeOf(gameConfiguration) != null) {
            GameType gameType = gameTypeOf2(gameConfiguration);
            // Fetched before the try so the catch block can initialise the fallback game with the
            // same API.
            GameAPI gameApi = gameApiOf(gameType);
            try {
                // The game is assigned first; the next three steps read it back through separate
                // call sites instead of a local variable, so this order must stay.
                assignGame2(this, (Game) createInstance(gameClassOf(gameTypeOf3(gameConfiguration))));
                assignGameType(gameOf2(this), gameTypeOf4(gameConfiguration));
                gameStart(gameOf3(this));
                initGame(gameOf4(this), gameApi);

                // Reads strings[7], API name, strings[8], server name, strings[9], then the game
                // style's enum name.
                printLine4(buildString3(appendText7(appendText8(appendText9(appendText10(appendText11(appendText12(new StringBuilder(), strings[constants[7]]), apiName(gameApi)), strings[constants[8]]), serverGroupName), strings[constants[9]]), enumName(gameStyleOf(gameOf5(this))))));
            } catch (Exception e) {
                // Any exception from creating, typing, starting or initialising the typed game
                // lands here; the message wraps the server name in strings[10] and strings[11].
                printLine5(buildString4(appendText13(appendText14(appendText15(new StringBuilder(), strings[constants[10]]), serverGroupName), strings[constants[11]])));
                // The fallback replaces whatever game was assigned before the failure. These steps
                // are outside the try, so an exception here leaves loadConfiguration.
                assignGame3(this, new DefaultFallback());
                assignGameType2(gameOf6(this), defaultGameType());
                gameStart2(gameOf7(this));
                initGame2(gameOf8(this), gameApi);
                // The original exception is reported only after the fallback is running.
                reportError(e);
            }
        } else {
            try {
                // The class is found by name and instantiated; any failure from here down is
                // caught below, and no fallback game is set.
                assignGame4(this, (Game) createInstance2(classForName(gameClassName(gameConfiguration))));
                assignGameType3(gameOf9(this), defaultGameType2());
                gameStart3(gameOf10(this));
                GameAPIBuilder gameAPIBuilder = new GameAPIBuilder();
                // Reads a list of strings from the configuration document under the key
                // strings[12], maps each through stringOf and then statisticsTypeOf, collects the
                // results and hands the List to the builder; the builder returned by builderAddAll
                // is discarded.
                builderAddAll(gameAPIBuilder, (List) collectStream(mapStream(streamOf(listValue(documentOf2(gameConfiguration), strings[constants[12]], String.class)), it -> statisticsTypeOf(stringOf((String) it))), collectorOf()));
                // The three setters take string values read from the configuration document under
                // strings[13], strings[14] and strings[15].
                builderSet(gameAPIBuilder, documentValue2(documentOf3(gameConfiguration), strings[constants[13]]));
                builderSet2(gameAPIBuilder, documentValue3(documentOf4(gameConfiguration), strings[constants[14]]));
                builderSet3(gameAPIBuilder, documentValue4(documentOf5(gameConfiguration), strings[constants[15]]));
                // The API is built only after every builder call, then passed to the new game.
                initGame3(gameOf11(this), buildApi(gameAPIBuilder));
            } catch (Exception e) {
                // The message wraps the server name in strings[16] and strings[17]; if the failure
                // came after assignGame4, game keeps that new instance.
                printLine6(buildString5(appendText17(appendText18(appendText19(new StringBuilder(), strings[constants[16]]), serverGroupName), strings[constants[17]])));
                reportError2(e);
            }
        }
    }

    @Override
    public String toString() {
        // Appends run innermost first, so the text reads strings[20], the core, strings[21], the
        // game, strings[22].
        return buildString6(appendText21(appendObject(appendText22(appendObject2(appendText23(new StringBuilder(), strings[constants[20]]), bukkitCoreOf2(this)), strings[constants[21]]), gameOf12(this)), strings[constants[22]]));
    }

    public boolean canEqual(Object other) {
        // True for any GameManager, subclasses included; false for null.
        return other instanceof GameManager;
    }

    private static void initConstants() {
        // Every slot from 0 to 75 is set below, each from an expression the compiler folds to an
        // int.
        constants = new int[76];
        // (0x79 ^ 0x75) is 0x0c and ~(0x44 ^ 0x48) is ~0x0c, so the AND gives 0.
        constants[0] = (0x79 ^ 0x75) & ~(0x44 ^ 0x48);
        // String lengths give 1, 2 and 3 here.
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 0x12 ^ 0xc ^ (0x5b ^ 0x41);
        constants[5] = 0xb8 ^ 0xbd;
        constants[6] = 0x97 ^ 0xc7 ^ (0 ^ 0x56);
        constants[7] = 0x13 ^ 0x5d ^ (0x7c ^ 0x35);
        // Additive operators bind tighter than ^, so this is 163 ^ 171 = 8, the DES key length.
        constants[8] = 36 + 115 - 137 + 149 ^ 27 + 120 - 17 + 41;
        constants[9] = 0xb7 ^ 0xa4 ^ (0x61 ^ 0x7b);
        constants[10] = 0x78 ^ 0x72;
        constants[11] = 0xfe ^ 0x89 ^ (0x4a ^ 0x36);
        constants[12] = 0x86 ^ 0x8a;
        constants[13] = 22 + 55 - -65 + 13 ^ 61 + 130 - 93 + 52;
        constants[14] = 0x43 ^ 0x4d;
        constants[15] = 7 + 35 - 36 + 162 ^ 52 + 39 - 8 + 84;
        constants[16] = 0x1f ^ 0x45 ^ (0x35 ^ 0x7f);
        constants[17] = 4 ^ 0x15;
        // 0x67 ^ 0x5c = 59, the hashCode multiplier.
        constants[18] = 0x67 ^ 0x5c;
        // 0x1f ^ 0x34 = 43, the hashCode term for a null value.
        constants[19] = 0x67 ^ 0x78 ^ (0xa8 ^ 0x9c);
        constants[20] = 0x18 ^ 0xa;
        constants[21] = 0x72 ^ 0x50 ^ (0x6e ^ 0x5f);
        constants[22] = 73 + 109 - 63 + 31 ^ 112 + 13 - 23 + 28;
        constants[23] = 0x18 ^ 0x44 ^ (0xd2 ^ 0x9b);
        // 0x5a ^ 0x6f = 53, the number of spec slots.
        constants[24] = 0x5a ^ 0x6f;
        constants[25] = 55 + 118 - 58 + 18 ^ 94 + 64 - 155 + 162;
        constants[26] = 92 + 110 - 109 + 53 ^ 38 + 4 - 15 + 105;
        constants[27] = 0x53 ^ 0x44;
        constants[28] = 0xa5 ^ 0xbd;
        constants[29] = 0xaa ^ 0xb3;
        constants[30] = 141 + 103 - 103 + 4 ^ 105 + 110 - 159 + 83;
        constants[31] = 0x41 ^ 0x23 ^ (0x5a ^ 0x23);
        constants[32] = " ".length() ^ (0xae ^ 0xb0);
        constants[33] = 0xab ^ 0xb7;
        constants[34] = 0x4e ^ 0x53;
        constants[35] = 0x3a ^ 0x78 ^ (0xf0 ^ 0xac);
        constants[36] = 0xa1 ^ 0x86;
        constants[37] = 0x87 ^ 0xb5;
        constants[38] = 110 + 19 - 18 + 18 ^ 114 + 30 - 118 + 134;
        constants[39] = 0x89 ^ 0xaa ^ " ".length();
        constants[40] = 5 ^ 0x26;
        constants[41] = 0x9e ^ 0xb4;
        constants[42] = 146 + 120 - 252 + 166 ^ 14 + 75 - 31 + 86;
        constants[43] = 186 + 182 - 354 + 225 ^ 174 + 66 - 116 + 71;
        constants[44] = 0x32 ^ 0x17;
        constants[45] = 26 + 59 - 16 + 82 ^ 37 + 31 - -59 + 50;
        constants[46] = 89 + 167 - 91 + 19 ^ 127 + 138 - 187 + 71;
        constants[47] = 0x5d ^ 0x73 ^ (0x83 ^ 0x85);
        constants[48] = 65 + 39 - -4 + 31 ^ 101 + 72 - 33 + 22;
        constants[49] = 0x23 ^ 0x47 ^ (9 ^ 0x5d);
        constants[50] = 0x3c ^ 0x12;
        constants[51] = 102 + 11 - 83 + 134 ^ 45 + 135 - 136 + 95;
        constants[52] = 3 ^ 0x32;
        constants[53] = 0x8d ^ 0xbe;
        constants[54] = 0x23 ^ 0x17;
        constants[55] = 0x45 ^ 0x73;
        constants[56] = 0xf0 ^ 0xc7;
        constants[57] = 7 ^ 0x3f;
        constants[58] = 0x59 ^ 0x19 ^ (0x52 ^ 0x2b);
        constants[59] = 12 + 105 - 93 + 105 ^ 23 + 69 - -13 + 82;
        constants[60] = 0x6f ^ 0x23 ^ (0x75 ^ 5);
        constants[61] = 0x6c ^ 0x27 ^ (0xeb ^ 0x9d);
        constants[62] = 0xb5 ^ 0x8b;
        constants[63] = 21 + 152 - 171 + 174 ^ 64 + 73 - 48 + 54;
        constants[64] = 0x30 ^ 0x70;
        constants[65] = 0x73 ^ 0x36 ^ (0x5f ^ 0x5b);
        constants[66] = 218 + 191 - 193 + 11 ^ 100 + 0 - -37 + 24;
        constants[67] = 0xe4 ^ 0xa7;
        constants[68] = 0xdb ^ 0xa5 ^ (0xbe ^ 0x84);
        constants[69] = 0xc4 ^ 0x81;
        constants[70] = 0x39 ^ 0x19 ^ (0x59 ^ 0x3f);
        constants[71] = 0x47 ^ 0;
        constants[72] = 0xdf ^ 0x97;
        constants[73] = 0x6c ^ 0x25;
        constants[74] = 8 ^ 0x42;
        // 0x55 ^ 0x1e = 75, the number of string slots.
        constants[75] = 0xe ^ 0x5b ^ (0x5a ^ 0x44);
    }

    public BukkitCore getBukkitCore() {
        // Reads the core through the cell 121 call site.
        return bukkitCoreOf3(this);
    }

    /**
     * Returns the core of o via the call site in cell 0, typed (GameManager) BukkitCore; hashCode
     * uses it. Every helper below follows this same link-once, invoke-many pattern with its own
     * cell.
     */
    private static BukkitCore bukkitCoreOf(GameManager o) {
        Linkage linked = Linkage.cells.get(0);
        // A null cell means no link has been tried yet; two threads may both try, and
        // Linkage.store keeps only the first result.
        if (linked == null) {
            try {
                // The lookup is GameManager's own, so resolved handles get GameManager's access
                // rights, private members included.
                linked = Linkage.store(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType1()), null);
            } catch (LinkageError error) {
                // Caching the LinkageError makes every later call fail with that same error
                // instead of retrying the link.
                linked = Linkage.store(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact type, so the (BukkitCore) cast and the GameManager
            // argument must match methodType1, which link has already checked against the target.
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable thrown) {
            // Rethrows the target's exception unchanged, checked ones included, without wrapping.
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Finds and caches, in cell 1, a static GameManager handle typed (Lookup, String, MethodType)
     * CallSite, the same parameters as bootstrap; every other helper passes it to Linkage.link.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.store(1, MethodHandles.lookup().findStatic(GameManager.class, "", methodType0()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures become the matching LinkageError so that cell 1 can cache
                // them like any other link failure.
                linked = Linkage.store(1, null, Linkage.errorOf(error));
            } catch (LinkageError error) {
                linked = Linkage.store(1, null, error);
            }
        }
        // If cell 1 holds an error, this throws it, and every helper fails at its own link step.
        return (MethodHandle) linked.get();
    }

    private static MethodType methodType0() {
        // Type of the linking handle; the third argument it receives is one of the methodTypeN
        // values below.
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType methodType1() {
        // Call type for reading a BukkitCore from a GameManager; it is shared by cells 0, 7, 8,
        // 119 and 121.
        return MethodType.methodType(BukkitCore.class, new Class<?>[]{GameManager.class});
    }

    /**
     * Hashes a non-null core via the call site in cell 2, typed (Object) int; the result feeds
     * hashCode.
     */
    private static int hashOfBukkitCore(Object val) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.store(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType2() {
        // (Object) int, shared by the two hash helpers, cells 2 and 4.
        return MethodType.methodType(int.class, new Class<?>[]{Object.class});
    }

    /**
     * Returns the game of o via cell 3, typed (GameManager) Game, for hashCode.
     */
    private static Game gameOf(GameManager o) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.store(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(3, null, error);
            }
        }
        try {
            return (Game) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType3() {
        // (GameManager) Game, the most used call type here, shared by every gameOfN helper and by
        // thisGame, otherGame and getGameValue.
        return MethodType.methodType(Game.class, new Class<?>[]{GameManager.class});
    }

    /**
     * Hashes a non-null game via cell 4; it uses the same (Object) int type as cell 2 but links
     * its own site.
     */
    private static int hashOfGame(Object val) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.store(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(4, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Sets the game of o via cell 5, typed (GameManager, Game) void; only setGame calls it.
     */
    private static void assignGame(GameManager o, Game val) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.store(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType4() {
        // (GameManager, Game) void, used by the four assignGame helpers in cells 5, 40, 68 and 77.
        return MethodType.methodType(void.class, new Class<?>[]{GameManager.class, Game.class});
    }

    /**
     * Asks o, via cell 6, whether it can equal val; equals passes the other object as o and this
     * as val.
     */
    private static boolean canEqualOther(GameManager o, Object val) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.store(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(6, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType5() {
        // (GameManager, Object) boolean, used only by cell 6.
        return MethodType.methodType(boolean.class, new Class<?>[]{GameManager.class, Object.class});
    }

    /**
     * Reads this instance's core for equals via cell 7, typed like cell 0 but linked on its own.
     */
    private static BukkitCore thisBukkitCore(GameManager o) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.store(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(7, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Reads the other instance's core for equals via cell 8.
     */
    private static BukkitCore otherBukkitCore(GameManager o) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.store(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(8, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Compares two cores via cell 9, typed (Object, Object) boolean; equals calls it only when the
     * first core is non-null.
     */
    private static boolean equalsBukkitCore(Object o, Object val) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.store(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(9, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType6() {
        // (Object, Object) boolean, shared by cells 9 and 12.
        return MethodType.methodType(boolean.class, new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Reads this instance's game for equals via cell 10.
     */
    private static Game thisGame(GameManager o) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.store(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(10, null, error);
            }
        }
        try {
            return (Game) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Reads the other instance's game for equals via cell 11.
     */
    private static Game otherGame(GameManager o) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.store(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(11, null, error);
            }
        }
        try {
            return (Game) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Compares two games via cell 12; equals calls it only when this game is non-null.
     */
    private static boolean equalsGame(Object o, Object val) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.store(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(12, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Backs getGame through cell 13; it is the only read path getGame uses.
     */
    private static Game getGameValue(GameManager o) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.store(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(13, null, error);
            }
        }
        try {
            return (Game) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Turns the cloud service into the name loadConfiguration uses as its key, via cell 14, typed
     * (ICloudService) String.
     */
    private static String serverGroupOf(ICloudService val) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.store(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType7() {
        // (ICloudService) String, used only by cell 14.
        return MethodType.methodType(String.class, new Class<?>[]{ICloudService.class});
    }

    /**
     * Gets the ICloudService from a CloudBasedCore via cell 15; loadConfiguration chains it right
     * after cloudCoreOf.
     */
    private static ICloudService cloudServiceOf(CloudBasedCore val) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.store(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(15, null, error);
            }
        }
        try {
            return (ICloudService) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType8() {
        return MethodType.methodType(ICloudService.class, new Class<?>[]{CloudBasedCore.class});
    }

    /**
     * Takes no arguments and yields a CloudBasedCore via cell 16, so the target is a static method
     * or static getter.
     */
    private static CloudBasedCore cloudCoreOf() {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.store(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(16, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType9() {
        // No-argument call type returning CloudBasedCore, shared by cells 16 and 25.
        return MethodType.methodType(CloudBasedCore.class, new Class<?>[]{});
    }

    /**
     * Prints one finished message via cell 17, typed (String) void; it is the first log line in
     * loadConfiguration.
     */
    private static void printLine(String val) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.store(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType10() {
        // (String) void, shared by the six printLine helpers.
        return MethodType.methodType(void.class, new Class<?>[]{String.class});
    }

    /**
     * Turns a builder into its String via cell 18; this is the last step in building the first
     * message.
     */
    private static String buildString(StringBuilder text) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.store(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType11() {
        // (StringBuilder) String, shared by the six buildString helpers.
        return MethodType.methodType(String.class, new Class<?>[]{StringBuilder.class});
    }

    /**
     * Appends val via cell 19 and returns a builder, so the appends can be nested; this one adds
     * strings[1] at the end of the first message.
     */
    private static StringBuilder appendText(StringBuilder text, String val) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.store(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(19, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(text, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType12() {
        // (StringBuilder, String) StringBuilder, the call type of every appendText helper.
        return MethodType.methodType(StringBuilder.class, new Class<?>[]{StringBuilder.class, String.class});
    }

    /**
     * Appends the server name in the first message via cell 20.
     */
    private static StringBuilder appendText2(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.store(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(20, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends strings[0] first, to a fresh builder, via cell 21.
     */
    private static StringBuilder appendText3(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.store(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(21, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Looks up one ServerSetting from the adapter with the given Finder via cell 22;
     * loadConfiguration passes the result on without a null check.
     */
    private static ServerSetting serverSettingOf(ServerSettingAdapter o, Finder val) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.store(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(22, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType13() {
        // (ServerSettingAdapter, Finder) ServerSetting, used only by cell 22.
        return MethodType.methodType(ServerSetting.class, new Class<?>[]{ServerSettingAdapter.class, Finder.class});
    }

    /**
     * Gets the setting adapter from an AdapterHandler via cell 23.
     */
    private static ServerSettingAdapter settingAdapterOf(AdapterHandler o) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.store(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType14()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(23, null, error);
            }
        }
        try {
            return (ServerSettingAdapter) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType14() {
        return MethodType.methodType(ServerSettingAdapter.class, new Class<?>[]{AdapterHandler.class});
    }

    /**
     * Gets the AdapterHandler from a CloudBasedCore via cell 24.
     */
    private static AdapterHandler adapterHandlerOf(CloudBasedCore val) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.store(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType15()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(24, null, error);
            }
        }
        try {
            return (AdapterHandler) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType15() {
        return MethodType.methodType(AdapterHandler.class, new Class<?>[]{CloudBasedCore.class});
    }

    /**
     * Second no-argument CloudBasedCore source, cell 25, feeding the adapter chain; it is linked
     * apart from cell 16 though its type is the same.
     */
    private static CloudBasedCore cloudCoreOf2() {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.store(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(25, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Builds a Finder from two strings via cell 26; loadConfiguration gives it strings[2] and
     * strings[3].
     */
    private static Finder finderOf(String o, String val) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.store(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType16()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(26, null, error);
            }
        }
        try {
            return (Finder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType16() {
        return MethodType.methodType(Finder.class, new Class<?>[]{String.class, String.class});
    }

    /**
     * Tests the setting's document against the server name via cell 27; false makes
     * loadConfiguration print and return early.
     */
    private static boolean documentMatches(Document o, Object val) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.store(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType17()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(27, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType17() {
        // (Document, Object) boolean, used only by cell 27.
        return MethodType.methodType(boolean.class, new Class<?>[]{Document.class, Object.class});
    }

    /**
     * Reads the Document of a ServerSetting via cell 28, for the early test.
     */
    private static Document documentOf(ServerSetting val) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.store(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType18()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(28, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType18() {
        return MethodType.methodType(Document.class, new Class<?>[]{ServerSetting.class});
    }

    /**
     * Prints the first of the two early-exit messages via cell 29.
     */
    private static void printLine2(String val) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.store(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(29, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Finishes the first early-exit message via cell 30.
     */
    private static String buildString2(StringBuilder text) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.store(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends strings[5], the tail of the first early-exit message, via cell 31.
     */
    private static StringBuilder appendText4(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.store(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(31, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends the server name in that message via cell 32.
     */
    private static StringBuilder appendText5(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.store(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(32, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends strings[4], the head of that message, via cell 33.
     */
    private static StringBuilder appendText6(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.store(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(33, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Prints strings[6] on its own as the second early-exit line, via cell 34.
     */
    private static void printLine3(String val) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.store(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(34, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Fills o from the document via cell 35 and returns a configuration, which loadConfiguration
     * ignores.
     */
    private static GameConfiguration gameConfigurationFrom(GameConfiguration o, Document val) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.store(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType19()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(35, null, error);
            }
        }
        try {
            return (GameConfiguration) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType19() {
        // (GameConfiguration, Document) GameConfiguration, used only by cell 35.
        return MethodType.methodType(GameConfiguration.class, new Class<?>[]{GameConfiguration.class, Document.class});
    }

    /**
     * Reads the value stored under name in the setting via cell 36, with type as the expected
     * class; loadConfiguration passes Document.class and casts the result.
     */
    private static Object settingValue(ServerSetting o, String name, Class type) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.store(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType20()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(36, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(o, name, type);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType20() {
        // (ServerSetting, String, Class) Object, used only by cell 36.
        return MethodType.methodType(Object.class, new Class<?>[]{ServerSetting.class, String.class, Class.class});
    }

    /**
     * Reads the configuration's GameType via cell 37; only its null check is used, choosing the
     * typed or the named-class path.
     */
    private static GameType gameTypeOf(GameConfiguration val) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.store(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType21()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(37, null, error);
            }
        }
        try {
            return (GameType) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType21() {
        // (GameConfiguration) GameType, shared by cells 37, 39, 43 and 46.
        return MethodType.methodType(GameType.class, new Class<?>[]{GameConfiguration.class});
    }

    /**
     * Gets the GameAPI for a GameType via cell 38; the result is also used by the fallback path.
     */
    private static GameAPI gameApiOf(GameType val) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.store(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType22()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(38, null, error);
            }
        }
        try {
            return (GameAPI) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType22() {
        // (GameType) GameAPI, used only by cell 38.
        return MethodType.methodType(GameAPI.class, new Class<?>[]{GameType.class});
    }

    /**
     * Reads the GameType again via cell 39, this time for gameApiOf.
     */
    private static GameType gameTypeOf2(GameConfiguration val) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.store(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType21()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(39, null, error);
            }
        }
        try {
            return (GameType) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Assigns the newly created typed game via cell 40.
     */
    private static void assignGame2(GameManager o, Game val) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.store(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(40, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Creates an instance of a Class via cell 41, typed (Class) Object; the caller casts the
     * result to Game, so a class that is not a Game throws ClassCastException inside the try.
     */
    private static Object createInstance(Class o) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.store(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType23()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(41, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType23() {
        // (Class) Object, shared by cells 41 and 78.
        return MethodType.methodType(Object.class, new Class<?>[]{Class.class});
    }

    /**
     * Maps a GameType to the Class to instantiate, via cell 42.
     */
    private static Class gameClassOf(GameType val) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.store(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType24()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(42, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType24() {
        // (GameType) Class, used only by cell 42.
        return MethodType.methodType(Class.class, new Class<?>[]{GameType.class});
    }

    /**
     * Reads the GameType for gameClassOf via cell 43.
     */
    private static GameType gameTypeOf3(GameConfiguration val) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.store(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType21()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(43, null, error);
            }
        }
        try {
            return (GameType) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Sets the game's GameType via cell 44, typed (Game, GameType) void.
     */
    private static void assignGameType(Game o, GameType val) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.store(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType25()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(44, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType25() {
        // (Game, GameType) void, shared by the three assignGameType helpers.
        return MethodType.methodType(void.class, new Class<?>[]{Game.class, GameType.class});
    }

    /**
     * Reads back the just-assigned game for assignGameType via cell 45.
     */
    private static Game gameOf2(GameManager val) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.store(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(45, null, error);
            }
        }
        try {
            return (Game) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Reads the GameType passed to assignGameType via cell 46.
     */
    private static GameType gameTypeOf4(GameConfiguration val) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.store(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType21()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(46, null, error);
            }
        }
        try {
            return (GameType) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Starts a game via cell 47, typed (Game) void; on the typed path this runs after the type is
     * set and before initGame.
     */
    private static void gameStart(Game val) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.store(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType26()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(47, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType26() {
        // (Game) void, shared by the three gameStart helpers.
        return MethodType.methodType(void.class, new Class<?>[]{Game.class});
    }

    /**
     * Reads the game for gameStart via cell 48.
     */
    private static Game gameOf3(GameManager val) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.store(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(48, null, error);
            }
        }
        try {
            return (Game) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Hands the GameAPI to the game via cell 49, typed (Game, GameAPI) void.
     */
    private static void initGame(Game o, GameAPI val) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.store(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType27()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(49, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType27() {
        // (Game, GameAPI) void, shared by cells 49, 74 and 104.
        return MethodType.methodType(void.class, new Class<?>[]{Game.class, GameAPI.class});
    }

    /**
     * Reads the game for initGame via cell 50.
     */
    private static Game gameOf4(GameManager val) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.store(50, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(50, null, error);
            }
        }
        try {
            return (Game) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Prints the success message of the typed path via cell 51.
     */
    private static void printLine4(String val) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.store(51, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(51, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Finishes the success message via cell 52.
     */
    private static String buildString3(StringBuilder text) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.store(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(52, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends the style's enum name, the last piece of the success message, via cell 53.
     */
    private static StringBuilder appendText7(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.store(53, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(53, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends strings[9] via cell 54.
     */
    private static StringBuilder appendText8(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.store(54, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(54, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends the server name via cell 55.
     */
    private static StringBuilder appendText9(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.store(55, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(55, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends strings[8] via cell 56.
     */
    private static StringBuilder appendText10(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.store(56, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(56, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends the API name via cell 57.
     */
    private static StringBuilder appendText11(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.store(57, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(57, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends strings[7], the first piece, to a fresh builder via cell 58.
     */
    private static StringBuilder appendText12(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.store(58, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(58, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Gets a display name from the GameAPI via cell 59, for the success message.
     */
    private static String apiName(GameAPI val) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.store(59, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType28()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(59, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType28() {
        // (GameAPI) String, used only by cell 59.
        return MethodType.methodType(String.class, new Class<?>[]{GameAPI.class});
    }

    /**
     * Turns any enum value into a String via cell 60; here it receives the game's GameStyle.
     */
    private static String enumName(Enum val) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.store(60, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType29()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(60, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType29() {
        // (Enum) String, used only by cell 60.
        return MethodType.methodType(String.class, new Class<?>[]{Enum.class});
    }

    /**
     * Reads the game's GameStyle via cell 61.
     */
    private static GameStyle gameStyleOf(Game o) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.store(61, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType30()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(61, null, error);
            }
        }
        try {
            return (GameStyle) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType30() {
        // (Game) GameStyle, used only by cell 61.
        return MethodType.methodType(GameStyle.class, new Class<?>[]{Game.class});
    }

    /**
     * Reads the game for gameStyleOf via cell 62.
     */
    private static Game gameOf5(GameManager val) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.store(62, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(62, null, error);
            }
        }
        try {
            return (Game) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Prints the typed-path failure message via cell 63, before the fallback starts.
     */
    private static void printLine5(String val) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.store(63, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(63, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Finishes the failure message via cell 64.
     */
    private static String buildString4(StringBuilder text) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.store(64, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(64, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends strings[11] via cell 65.
     */
    private static StringBuilder appendText13(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.store(65, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(65, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends the server name via cell 66.
     */
    private static StringBuilder appendText14(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.store(66, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(66, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends strings[10] to a fresh builder via cell 67.
     */
    private static StringBuilder appendText15(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.store(67, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(67, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Assigns the DefaultFallback game via cell 68, replacing the failed one.
     */
    private static void assignGame3(GameManager o, Game val) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.store(68, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(68, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Sets the fallback game's type via cell 69.
     */
    private static void assignGameType2(Game o, GameType val) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.store(69, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType25()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(69, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Reads the fallback game back for assignGameType2 via cell 70.
     */
    private static Game gameOf6(GameManager val) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.store(70, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(70, null, error);
            }
        }
        try {
            return (Game) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Supplies a GameType with no arguments via cell 71; the fallback uses it as its type.
     */
    private static GameType defaultGameType() {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.store(71, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType31()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(71, null, error);
            }
        }
        try {
            return (GameType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType31() {
        // No-argument call type returning GameType, shared by cells 71 and 83.
        return MethodType.methodType(GameType.class, new Class<?>[]{});
    }

    /**
     * Starts the fallback game via cell 72.
     */
    private static void gameStart2(Game val) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.store(72, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType26()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(72, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Reads the fallback game for gameStart2 via cell 73.
     */
    private static Game gameOf7(GameManager val) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.store(73, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(73, null, error);
            }
        }
        try {
            return (Game) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Gives the fallback game the API fetched before the try, via cell 74.
     */
    private static void initGame2(Game o, GameAPI val) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.store(74, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType27()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(74, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Reads the fallback game for initGame2 via cell 75.
     */
    private static Game gameOf8(GameManager val) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.store(75, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(75, null, error);
            }
        }
        try {
            return (Game) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Reports the typed-path exception via cell 76, typed (Exception) void.
     */
    private static void reportError(Exception val) {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.store(76, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType32()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(76, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType32() {
        // (Exception) void, shared by cells 76 and 112.
        return MethodType.methodType(void.class, new Class<?>[]{Exception.class});
    }

    /**
     * Assigns the game created from a class name via cell 77; a later failure leaves this instance
     * in place.
     */
    private static void assignGame4(GameManager o, Game val) {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.store(77, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(77, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Instantiates the named class via cell 78; the result is cast to Game by the caller.
     */
    private static Object createInstance2(Class o) {
        Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage.store(78, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType23()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(78, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Resolves a class name to a Class via cell 79.
     */
    private static Class classForName(String val) {
        Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage.store(79, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType33()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(79, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType33() {
        // (String) Class, used only by cell 79.
        return MethodType.methodType(Class.class, new Class<?>[]{String.class});
    }

    /**
     * Reads the game class name from the configuration via cell 80.
     */
    private static String gameClassName(GameConfiguration o) {
        Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage.store(80, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType34()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(80, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType34() {
        // (GameConfiguration) String, used only by cell 80.
        return MethodType.methodType(String.class, new Class<?>[]{GameConfiguration.class});
    }

    /**
     * Sets the named-class game's type via cell 81, to the value from defaultGameType2.
     */
    private static void assignGameType3(Game o, GameType val) {
        Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage.store(81, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType25()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(81, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Reads that game back for assignGameType3 via cell 82.
     */
    private static Game gameOf9(GameManager val) {
        Linkage linked = Linkage.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage.store(82, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(82, null, error);
            }
        }
        try {
            return (Game) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Supplies the GameType for the named-class path via cell 83, linked apart from cell 71.
     */
    private static GameType defaultGameType2() {
        Linkage linked = Linkage.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage.store(83, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType31()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(83, null, error);
            }
        }
        try {
            return (GameType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Starts the named-class game via cell 84, before its API is built.
     */
    private static void gameStart3(Game val) {
        Linkage linked = Linkage.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage.store(84, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType26()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(84, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Reads the game for gameStart3 via cell 85.
     */
    private static Game gameOf10(GameManager val) {
        Linkage linked = Linkage.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage.store(85, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(85, null, error);
            }
        }
        try {
            return (Game) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Adds a List to the builder via cell 86; loadConfiguration passes the mapped StatisticsType
     * list.
     */
    private static GameAPIBuilder builderAddAll(GameAPIBuilder o, List val) {
        Linkage linked = Linkage.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage.store(86, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType35()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(86, null, error);
            }
        }
        try {
            return (GameAPIBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType35() {
        // (GameAPIBuilder, List) GameAPIBuilder, used only by cell 86.
        return MethodType.methodType(GameAPIBuilder.class, new Class<?>[]{GameAPIBuilder.class, List.class});
    }

    /**
     * Runs a stream's collect with the given Collector via cell 87; the result is cast to List by
     * the caller.
     */
    private static Object collectStream(Stream o, Collector val) {
        Linkage linked = Linkage.cells.get(87);
        if (linked == null) {
            try {
                linked = Linkage.store(87, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType36()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(87, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType36() {
        // (Stream, Collector) Object, used only by cell 87.
        return MethodType.methodType(Object.class, new Class<?>[]{Stream.class, Collector.class});
    }

    /**
     * Maps a stream with a Function via cell 88; the function passes each string through stringOf,
     * then statisticsTypeOf.
     */
    private static Stream mapStream(Stream o, Function val) {
        Linkage linked = Linkage.cells.get(88);
        if (linked == null) {
            try {
                linked = Linkage.store(88, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType37()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(88, null, error);
            }
        }
        try {
            return (Stream) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType37() {
        // (Stream, Function) Stream, used only by cell 88.
        return MethodType.methodType(Stream.class, new Class<?>[]{Stream.class, Function.class});
    }

    /**
     * Opens a Stream over a List via cell 89.
     */
    private static Stream streamOf(List val) {
        Linkage linked = Linkage.cells.get(89);
        if (linked == null) {
            try {
                linked = Linkage.store(89, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType38()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(89, null, error);
            }
        }
        try {
            return (Stream) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType38() {
        // (List) Stream, used only by cell 89.
        return MethodType.methodType(Stream.class, new Class<?>[]{List.class});
    }

    /**
     * Reads a typed list from a Document under key val via cell 90; loadConfiguration asks for
     * String elements under strings[12].
     */
    private static List listValue(Document o, Object val, Class type) {
        Linkage linked = Linkage.cells.get(90);
        if (linked == null) {
            try {
                linked = Linkage.store(90, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType39()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(90, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(o, val, type);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType39() {
        // (Document, Object, Class) List, used only by cell 90.
        return MethodType.methodType(List.class, new Class<?>[]{Document.class, Object.class, Class.class});
    }

    /**
     * Reads the configuration's Document via cell 91, for the list lookup.
     */
    private static Document documentOf2(GameConfiguration val) {
        Linkage linked = Linkage.cells.get(91);
        if (linked == null) {
            try {
                linked = Linkage.store(91, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType40()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(91, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType40() {
        // (GameConfiguration) Document, shared by cells 91, 97, 100 and 103.
        return MethodType.methodType(Document.class, new Class<?>[]{GameConfiguration.class});
    }

    /**
     * Converts one string to a StatisticsType via cell 92, after stringOf has processed it.
     */
    private static StatisticsType statisticsTypeOf(String o) {
        Linkage linked = Linkage.cells.get(92);
        if (linked == null) {
            try {
                linked = Linkage.store(92, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType41()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(92, null, error);
            }
        }
        try {
            return (StatisticsType) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType41() {
        // (String) StatisticsType, used only by cell 92.
        return MethodType.methodType(StatisticsType.class, new Class<?>[]{String.class});
    }

    /**
     * Maps one String to another via cell 93; it runs on each list element before
     * statisticsTypeOf.
     */
    private static String stringOf(String val) {
        Linkage linked = Linkage.cells.get(93);
        if (linked == null) {
            try {
                linked = Linkage.store(93, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType42()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(93, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType42() {
        // (String) String, used only by cell 93.
        return MethodType.methodType(String.class, new Class<?>[]{String.class});
    }

    /**
     * Supplies the Collector for collectStream via cell 94, with no arguments.
     */
    private static Collector collectorOf() {
        Linkage linked = Linkage.cells.get(94);
        if (linked == null) {
            try {
                linked = Linkage.store(94, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType43()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(94, null, error);
            }
        }
        try {
            return (Collector) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType43() {
        // No-argument call type returning Collector, used only by cell 94.
        return MethodType.methodType(Collector.class, new Class<?>[]{});
    }

    /**
     * Passes the value under strings[13] to the builder via cell 95; the returned builder is
     * ignored.
     */
    private static GameAPIBuilder builderSet(GameAPIBuilder o, String val) {
        Linkage linked = Linkage.cells.get(95);
        if (linked == null) {
            try {
                linked = Linkage.store(95, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType44()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(95, null, error);
            }
        }
        try {
            return (GameAPIBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType44() {
        // (GameAPIBuilder, String) GameAPIBuilder, shared by the three builderSet helpers.
        return MethodType.methodType(GameAPIBuilder.class, new Class<?>[]{GameAPIBuilder.class, String.class});
    }

    /**
     * Reads a String from a Document by key via cell 96, here the key strings[13].
     */
    private static String documentValue2(Document o, Object val) {
        Linkage linked = Linkage.cells.get(96);
        if (linked == null) {
            try {
                linked = Linkage.store(96, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType45()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(96, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType45() {
        // (Document, Object) String, shared by cells 96, 99 and 102.
        return MethodType.methodType(String.class, new Class<?>[]{Document.class, Object.class});
    }

    /**
     * Reads the configuration Document for documentValue2 via cell 97.
     */
    private static Document documentOf3(GameConfiguration val) {
        Linkage linked = Linkage.cells.get(97);
        if (linked == null) {
            try {
                linked = Linkage.store(97, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType40()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(97, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Passes the value under strings[14] to the builder via cell 98.
     */
    private static GameAPIBuilder builderSet2(GameAPIBuilder o, String val) {
        Linkage linked = Linkage.cells.get(98);
        if (linked == null) {
            try {
                linked = Linkage.store(98, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType44()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(98, null, error);
            }
        }
        try {
            return (GameAPIBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Reads the value under strings[14] via cell 99.
     */
    private static String documentValue3(Document o, Object val) {
        Linkage linked = Linkage.cells.get(99);
        if (linked == null) {
            try {
                linked = Linkage.store(99, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType45()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(99, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Reads the configuration Document for documentValue3 via cell 100.
     */
    private static Document documentOf4(GameConfiguration val) {
        Linkage linked = Linkage.cells.get(100);
        if (linked == null) {
            try {
                linked = Linkage.store(100, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType40()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(100, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Passes the value under strings[15] to the builder via cell 101.
     */
    private static GameAPIBuilder builderSet3(GameAPIBuilder o, String val) {
        Linkage linked = Linkage.cells.get(101);
        if (linked == null) {
            try {
                linked = Linkage.store(101, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType44()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(101, null, error);
            }
        }
        try {
            return (GameAPIBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Reads the value under strings[15] via cell 102.
     */
    private static String documentValue4(Document o, Object val) {
        Linkage linked = Linkage.cells.get(102);
        if (linked == null) {
            try {
                linked = Linkage.store(102, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType45()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(102, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Reads the configuration Document for documentValue4 via cell 103.
     */
    private static Document documentOf5(GameConfiguration val) {
        Linkage linked = Linkage.cells.get(103);
        if (linked == null) {
            try {
                linked = Linkage.store(103, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType40()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(103, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Gives the named-class game its built API via cell 104; this is the last step of that path.
     */
    private static void initGame3(Game o, GameAPI val) {
        Linkage linked = Linkage.cells.get(104);
        if (linked == null) {
            try {
                linked = Linkage.store(104, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType27()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(104, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Reads the game for initGame3 via cell 105.
     */
    private static Game gameOf11(GameManager val) {
        Linkage linked = Linkage.cells.get(105);
        if (linked == null) {
            try {
                linked = Linkage.store(105, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(105, null, error);
            }
        }
        try {
            return (Game) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Builds the GameAPI from the configured builder via cell 106, after all add and set calls.
     */
    private static GameAPI buildApi(GameAPIBuilder val) {
        Linkage linked = Linkage.cells.get(106);
        if (linked == null) {
            try {
                linked = Linkage.store(106, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType46()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(106, null, error);
            }
        }
        try {
            return (GameAPI) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType46() {
        // (GameAPIBuilder) GameAPI, used only by cell 106.
        return MethodType.methodType(GameAPI.class, new Class<?>[]{GameAPIBuilder.class});
    }

    /**
     * Prints the named-class failure message via cell 107.
     */
    private static void printLine6(String val) {
        Linkage linked = Linkage.cells.get(107);
        if (linked == null) {
            try {
                linked = Linkage.store(107, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(107, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Finishes that failure message via cell 108.
     */
    private static String buildString5(StringBuilder text) {
        Linkage linked = Linkage.cells.get(108);
        if (linked == null) {
            try {
                linked = Linkage.store(108, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(108, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends strings[17] via cell 109.
     */
    private static StringBuilder appendText17(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(109);
        if (linked == null) {
            try {
                linked = Linkage.store(109, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(109, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends the server name via cell 110.
     */
    private static StringBuilder appendText18(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(110);
        if (linked == null) {
            try {
                linked = Linkage.store(110, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(110, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends strings[16] to a fresh builder via cell 111.
     */
    private static StringBuilder appendText19(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(111);
        if (linked == null) {
            try {
                linked = Linkage.store(111, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(111, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Reports the named-class failure via cell 112, after its message is printed.
     */
    private static void reportError2(Exception val) {
        Linkage linked = Linkage.cells.get(112);
        if (linked == null) {
            try {
                linked = Linkage.store(112, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType32()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(112, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Finishes the toString text via cell 113.
     */
    private static String buildString6(StringBuilder text) {
        Linkage linked = Linkage.cells.get(113);
        if (linked == null) {
            try {
                linked = Linkage.store(113, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(113, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends strings[22], the closing text of toString, via cell 114.
     */
    private static StringBuilder appendText21(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(114);
        if (linked == null) {
            try {
                linked = Linkage.store(114, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(114, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends the game object via cell 115, typed (StringBuilder, Object) StringBuilder.
     */
    private static StringBuilder appendObject(StringBuilder o, Object val) {
        Linkage linked = Linkage.cells.get(115);
        if (linked == null) {
            try {
                linked = Linkage.store(115, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType47()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(115, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType methodType47() {
        // (StringBuilder, Object) StringBuilder, shared by cells 115 and 117.
        return MethodType.methodType(StringBuilder.class, new Class<?>[]{StringBuilder.class, Object.class});
    }

    /**
     * Appends strings[21], between the core and the game, via cell 116.
     */
    private static StringBuilder appendText22(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(116);
        if (linked == null) {
            try {
                linked = Linkage.store(116, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(116, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends the core object via cell 117.
     */
    private static StringBuilder appendObject2(StringBuilder o, Object val) {
        Linkage linked = Linkage.cells.get(117);
        if (linked == null) {
            try {
                linked = Linkage.store(117, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType47()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(117, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Appends strings[20], the opening text of toString, via cell 118.
     */
    private static StringBuilder appendText23(StringBuilder o, String val) {
        Linkage linked = Linkage.cells.get(118);
        if (linked == null) {
            try {
                linked = Linkage.store(118, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(118, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(o, val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Reads the core for toString via cell 119.
     */
    private static BukkitCore bukkitCoreOf2(GameManager o) {
        Linkage linked = Linkage.cells.get(119);
        if (linked == null) {
            try {
                linked = Linkage.store(119, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(119, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Reads the game for toString via cell 120.
     */
    private static Game gameOf12(GameManager val) {
        Linkage linked = Linkage.cells.get(120);
        if (linked == null) {
            try {
                linked = Linkage.store(120, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(120, null, error);
            }
        }
        try {
            return (Game) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Reads the core for getBukkitCore via cell 121, the last cell.
     */
    private static BukkitCore bukkitCoreOf3(GameManager val) {
        Linkage linked = Linkage.cells.get(121);
        if (linked == null) {
            try {
                linked = Linkage.store(121, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", methodType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(121, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    // Caches the resolved call site (or the linkage failure) of each helper.
    private static final class Linkage {
        /**
         * One slot per helper, indices 0 to 121; a slot goes from null to its final Linkage once
         * and never changes after that.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(122);
        /**
         * The linked CallSite or MethodHandle; null when error is set.
         */
        final Object value;
        /**
         * The link failure to rethrow on each use; null on success.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage store(int index, Object value, LinkageError error) {
            // Only the first store for an index wins; a losing thread's result is dropped.
            cells.compareAndSet(index, null, new Linkage(value, error));
            // Returns whatever the cell holds after the race, so every caller sees the same
            // outcome for the index.
            return cells.get(index);
        }

        /**
         * Throws the cached error on each call, or hands back the value for the caller to cast.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the linking handle with the arguments (lookup, name, method type) and checks that
         * the result is usable by invokeExact.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);

                // Verify result type
                if (!(result instanceof CallSite)) {
                    // A null from bootstrap's own error path fails here too, and the catch below
                    // wraps it.
                    throw new ClassCastException();
                }

                // Verify method type
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    // arguments[2] is the requested call type; a mismatch would make the helper's
                    // invokeExact throw later, so it is rejected now and cached.
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                // Errors, LinkageErrors included, pass through unwrapped.
                throw e;
            } catch (Throwable t) {
                // Other throwables are wrapped in BootstrapMethodError, itself a LinkageError, so
                // the helpers' catch clauses can cache them.
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Resolves a single value instead of a call site: the handle must take a Lookup first and
         * at least two parameters, and its result is passed through an identity handle for the
         * class in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    // A handle of any other shape is refused before it is invoked.
                    throw new BootstrapMethodError();
                }

                // invoke, unlike invokeExact, adapts the result to the identity handle's type, so
                // a value of the wrong class fails here.
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError a JVM link would raise, keeping an
         * existing LinkageError cause as is.
         */
        static LinkageError errorOf(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }

            // Find most specific link error class
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            // The checks run from general to specific; later matches overwrite the default
            // IncompatibleClassChangeError.
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }

            // Add original exception as cause
            result.initCause(e.getCause() == null ? e : e.getCause());
            // The cause is the original cause when one exists, otherwise the exception itself.
            return result;
        }

        /**
         * Throws any Throwable, checked or not, without wrapping: T is inferred as
         * RuntimeException at each call site, and the cast is erased at runtime.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            // Never returns normally; the RuntimeException return type only lets callers write
            // throw Linkage.rethrow(...).
            throw (T) t;
        }
    }
}
