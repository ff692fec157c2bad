/*
 * Implements a player command with a default handler that reports the sender's level status and a
 * help subcommand. Apart from constructors, the handlers reach other code only through private
 * static wrappers. On first use, each wrapper links a call site through the bootstrap handle and
 * stores it, or the linkage error, in its own cell of Linkage.cells, and later calls reuse that
 * cell. The bootstrap picks the target member from bootstrapStrings, which the static initializer
 * builds from stringConstants, which in turn are placed at slots given by intConstants, so the
 * three init methods must run in that order. The default handler checks the player, then builds
 * the status lines inside a Runnable handed to a core object, including a text progress bar and
 * the reward for the next level.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl.level;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Syntax;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.enums.LevelRewards;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.Level;
import net.galrevik.serverapi.utils.common.reward.Reward;

import org.bukkit.command.CommandSender;

/**
 * In the Aikar command framework the pipe separates aliases, so both names given here reach the
 * same handlers.
 */
@CommandAlias("level|xp")
public class LevelCommand extends BaseCommand {


    /**
     * Numeric table filled first in class initialization; every array size, array index, loop
     * bound and the cipher mode used below is read from it rather than written inline.
     */
    private static int[] intConstants;
    /**
     * Type table read by field-kind entries in resolveCallSite, indexed by a number parsed from
     * the entry's third part.
     */
    private static Class[] classConstants;
    /**
     * Decoded text pieces: the entries at the low indices feed the message lines and progress bar
     * in onDefault, one entry is the separator for bootstrap entries, and the rest are copied into
     * bootstrapStrings.
     */
    private static String[] stringConstants;
    /**
     * Member specifications for call sites; resolveCallSite parses the call-site name as an
     * integer and uses it as the index into this array.
     */
    private static String[] bootstrapStrings;

    static {
        // The order is required: initStringConstants indexes and sizes by intConstants, and
        // initBootstrapStrings reads both earlier arrays, so reordering these calls fails with a
        // NullPointerException inside the static initializer, which surfaces as
        // ExceptionInInitializerError.
        initIntConstants();
        initStringConstants();
        initBootstrapStrings();
    }

    /**
     * Fills all 47 slots with values computed from constant expressions; the other init methods
     * and all lookups read these slots, so changing one value moves every array access that uses
     * it.
     */
    private static void initIntConstants() {
        intConstants = new int[47];
        intConstants[0] = (0x2E ^ 7) & ~(0x85 ^ 0xAC);
        intConstants[1] = 75 + 53 - 88 + 125 ^ 63 + 30 - 55 + 139;
        // Slots 2, 3 and 4 come from string lengths and equal 1, 2 and 3; the siteType methods use
        // them as parameter counts and positions, resolveCallSite uses them as split indices and
        // kind thresholds, and slot 3 is also the cipher mode.
        intConstants[2] = " ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = "   ".length();
        intConstants[5] = 30 + 108 - -41 + 8 ^ 82 + 144 - 167 + 132;
        intConstants[6] = 0x91 ^ 0xB6 ^ (0x2E ^ 0xC);
        intConstants[7] = 73 + 128 - 182 + 132 ^ 12 + 65 - -51 + 17;
        intConstants[8] = 0x23 ^ 7 ^ (0x60 ^ 0x43);
        intConstants[9] = 0x3A ^ 0x32;
        intConstants[10] = 0xC8 ^ 0xC1;
        intConstants[11] = 0x23 ^ 0x29;
        intConstants[12] = 0xB9 ^ 0xB2;
        intConstants[13] = 81 + 38 - 68 + 85 ^ 72 + 44 - 67 + 83;
        intConstants[14] = 49 + 79 - -6 + 34 ^ 117 + 61 - 28 + 15;
        intConstants[15] = 73 + 83 - 35 + 33 ^ 124 + 74 - 159 + 109;
        intConstants[16] = 0x33 ^ 0x3C;
        intConstants[17] = 0xA2 ^ 0xB2;
        intConstants[18] = 0x78 ^ 0x65;
        intConstants[19] = 0x11 ^ 0;
        intConstants[20] = 0x86 ^ 0x90;
        intConstants[21] = 99 + 10 - 32 + 80 ^ 138 + 1 - 6 + 10;
        intConstants[22] = 78 + 126 - 171 + 150 ^ 164 + 151 - 235 + 94;
        intConstants[23] = 0x12 ^ 0x7F ^ (0x64 ^ 0x1A);
        intConstants[24] = 0xA0 ^ 0xB5;
        intConstants[25] = 0x52 ^ 0x22 ^ (0x1E ^ 0x79);
        intConstants[26] = 0x85 ^ 0x81 ^ (0x80 ^ 0x9E);
        intConstants[27] = 0x5E ^ 0x46;
        intConstants[28] = 0x34 ^ 0x2F;
        intConstants[29] = 0xD9 ^ 0xC5;
        intConstants[30] = 0x16 ^ 0x74 ^ (0x18 ^ 0x64);
        intConstants[31] = 0x49 ^ 0x56;
        intConstants[32] = 0x6C ^ 0x4C;
        intConstants[33] = 0x77 ^ 0x56;
        intConstants[34] = 0x73 ^ 0x51;
        intConstants[35] = 0x3C ^ 0xB ^ (0x28 ^ 0x3C);
        intConstants[36] = 0x48 ^ 0x6C;
        intConstants[37] = 0x42 ^ 0x67;
        intConstants[38] = 0x1C ^ 0x3A;
        intConstants[39] = 0x3D ^ 0x1A;
        intConstants[40] = 0xF1 ^ 0xAF ^ (0x7C ^ 0xA);
        intConstants[41] = "   ".length() ^ (0x29 ^ 3);
        intConstants[42] = 0xC ^ 0x26;
        intConstants[43] = 113 + 43 - 78 + 90 ^ 20 + 83 - 64 + 92;
        intConstants[44] = 0x85 ^ 0xA9;
        intConstants[45] = 0x7C ^ 0x51;
        intConstants[46] = 0x64 ^ 3 ^ (0xFA ^ 0xB3);
    }


    /**
     * Decodes each text piece with one of the three decoder methods and stores it at the slot
     * named by an intConstants entry, so the physical order of these lines has no effect on the
     * result.
     */
    private static void initStringConstants() {
        // The array length comes from the last numeric slot; any index computed below that reaches
        // or exceeds it throws ArrayIndexOutOfBoundsException during class initialization.
        stringConstants = new String[intConstants[46]];
        // The two cipher decoders return null when they fail, so a bad input leaves its slot null
        // instead of stopping initialization; the failure then shows up later where the slot is
        // used.
        stringConstants[intConstants[0]] = decryptDes("", "");
        stringConstants[intConstants[2]] = decryptDes("", "");
        stringConstants[intConstants[3]] = decryptWithDigest("", "");
        stringConstants[intConstants[4]] = decryptDes("", "");
        // decodeXor has no catch block, so malformed Base64 passed to it throws
        // IllegalArgumentException out of the static initializer and the class cannot be loaded.
        stringConstants[intConstants[5]] = decodeXor("", "");
        stringConstants[intConstants[6]] = decodeXor("", "");
        stringConstants[intConstants[7]] = decryptWithDigest("",
                "");
        stringConstants[intConstants[8]] = decryptWithDigest("", "");
        stringConstants[intConstants[9]] = decodeXor("", "");
        stringConstants[intConstants[10]] = decryptDes("", "");
        stringConstants[intConstants[11]] = decodeXor("", "");
        stringConstants[intConstants[12]] = decryptWithDigest("", "");
        stringConstants[intConstants[13]] = decodeXor("",
                "");
        stringConstants[intConstants[14]] = decryptWithDigest("",
                "");
        stringConstants[intConstants[15]] = decryptDes("", "");
        stringConstants[intConstants[16]] = decryptWithDigest("", "");
        stringConstants[intConstants[17]] = decryptDes("", "");
        // From here on the slots are filled out of numeric order, so to find what fills a given
        // slot, search for the intConstants index rather than counting lines.
        stringConstants[intConstants[19]] = decryptWithDigest("",
                "");
        stringConstants[intConstants[21]] = decryptWithDigest("",
                "");
        stringConstants[intConstants[23]] = decodeXor("",
                "");
        stringConstants[intConstants[1]] = decodeXor("", "");
        stringConstants[intConstants[24]] = decodeXor("",
                "");
        stringConstants[intConstants[20]] = decryptWithDigest("", "");
        stringConstants[intConstants[25]] = decodeXor("", "");
        stringConstants[intConstants[27]] = decryptWithDigest("", "");
        stringConstants[intConstants[22]] = decodeXor("", "");
        stringConstants[intConstants[26]] = decodeXor("", "");
        stringConstants[intConstants[28]] = decryptDes("", "");
        stringConstants[intConstants[29]] = decryptDes("", "");
        stringConstants[intConstants[18]] = decryptDes("", "");
        stringConstants[intConstants[30]] = decryptWithDigest("",
                "");
        stringConstants[intConstants[31]] = decryptWithDigest("", "");
        stringConstants[intConstants[32]] = decryptDes("", "");
        stringConstants[intConstants[33]] = decryptWithDigest("",
                "");
        stringConstants[intConstants[34]] = decodeXor("",
                "");
        stringConstants[intConstants[35]] = decryptWithDigest("", "");
        stringConstants[intConstants[36]] = decodeXor("",
                "");
        stringConstants[intConstants[37]] = decryptDes("", "");
        stringConstants[intConstants[38]] = decryptDes("", "");
        stringConstants[intConstants[39]] = decryptWithDigest("", "");
        stringConstants[intConstants[40]] = decodeXor("", "");
        stringConstants[intConstants[41]] = decryptWithDigest("",
                "");
        stringConstants[intConstants[42]] = decryptWithDigest("",
                "");
        stringConstants[intConstants[43]] = decodeXor("", "");
        stringConstants[intConstants[44]] = decryptWithDigest("", "");
        stringConstants[intConstants[45]] = decodeXor("",
                "");
    }

    private static void initBootstrapStrings() {
        // Sized by an intConstants entry; the integer names given to call sites must stay below
        // this length or resolveCallSite throws ArrayIndexOutOfBoundsException, which its catch
        // turns into a null call site.
        bootstrapStrings = new String[intConstants[18]];
        // Each line copies one decoded specification into the bootstrap slot that a call site
        // names; the source and target indices differ, so both sides have to be traced through
        // intConstants.
        bootstrapStrings[intConstants[7]] = stringConstants[intConstants[19]];
        bootstrapStrings[intConstants[20]] = stringConstants[intConstants[21]];
        bootstrapStrings[intConstants[22]] = stringConstants[intConstants[23]];
        bootstrapStrings[intConstants[9]] = stringConstants[intConstants[1]];
        bootstrapStrings[intConstants[4]] = stringConstants[intConstants[24]];
        bootstrapStrings[intConstants[25]] = stringConstants[intConstants[20]];
        bootstrapStrings[intConstants[26]] = stringConstants[intConstants[25]];
        bootstrapStrings[intConstants[3]] = stringConstants[intConstants[27]];
        bootstrapStrings[intConstants[8]] = stringConstants[intConstants[22]];
        bootstrapStrings[intConstants[14]] = stringConstants[intConstants[26]];
        bootstrapStrings[intConstants[17]] = stringConstants[intConstants[28]];
        bootstrapStrings[intConstants[28]] = stringConstants[intConstants[29]];
        bootstrapStrings[intConstants[13]] = stringConstants[intConstants[18]];
        bootstrapStrings[intConstants[6]] = stringConstants[intConstants[30]];
        bootstrapStrings[intConstants[24]] = stringConstants[intConstants[31]];
        bootstrapStrings[intConstants[27]] = stringConstants[intConstants[32]];
        bootstrapStrings[intConstants[16]] = stringConstants[intConstants[33]];
        bootstrapStrings[intConstants[0]] = stringConstants[intConstants[34]];
        bootstrapStrings[intConstants[19]] = stringConstants[intConstants[35]];
        bootstrapStrings[intConstants[21]] = stringConstants[intConstants[36]];
        bootstrapStrings[intConstants[2]] = stringConstants[intConstants[37]];
        bootstrapStrings[intConstants[5]] = stringConstants[intConstants[38]];
        bootstrapStrings[intConstants[11]] = stringConstants[intConstants[39]];
        bootstrapStrings[intConstants[29]] = stringConstants[intConstants[40]];
        bootstrapStrings[intConstants[15]] = stringConstants[intConstants[41]];
        bootstrapStrings[intConstants[10]] = stringConstants[intConstants[42]];
        bootstrapStrings[intConstants[1]] = stringConstants[intConstants[43]];
        bootstrapStrings[intConstants[12]] = stringConstants[intConstants[44]];
        bootstrapStrings[intConstants[23]] = stringConstants[intConstants[45]];
        // This is the type table used for field lookups; it is created here because
        // initBootstrapStrings runs last, after all numeric slots exist.
        classConstants = new Class[intConstants[0]];
    }

    /**
     * Decrypts a Base64 ciphertext with a key derived by hashing the second argument, and returns
     * the plaintext read as UTF-8.
     */
    private static String decryptWithDigest(final String obj, final String obj2) {
        try {
            // The whole digest output becomes the key bytes, so the key length equals the digest
            // length of the chosen algorithm.
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(obj2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // Mode value 2 is Cipher.DECRYPT_MODE in the JDK cipher API, so this routine only ever
            // decodes and never encrypts.
            instance.init(intConstants[3], key);
            // The input is Base64 text; it is turned into bytes, decoded, decrypted in one doFinal
            // call, and the plaintext bytes are read as UTF-8.
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Any failure, including an unknown algorithm, a bad key, bad padding or invalid
            // Base64, is printed and turned into a null result rather than thrown.
            ex.printStackTrace();
            return null;
        }
    }
    /**
     * Base64-decodes the first argument to UTF-8 text and XORs each character with a character of
     * the key string, cycling through the key.
     */
    private static String decodeXor(final String s, final String s2) {
        // The ciphertext is stored as Base64 so that the XORed characters, which may be
        // unprintable, survive as plain ASCII in source.
        final String original = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        // The key characters are taken as UTF-16 chars, so the XOR works on char values, not
        // bytes; the result may contain any char.
        final char[] charArray = s2.toCharArray();
        int n = intConstants[0];
        final char[] array;
        final int length = (array = original.toCharArray()).length;
        int i = intConstants[0];
        while (i < length) {
            // The key index is taken modulo the key length, so the key repeats: with a
            // two-character key, consecutive characters alternate between the two key characters.
            // The key must be non-empty whenever the decoded text is non-empty, or the modulo
            // throws ArithmeticException.
            sb.append((char)(array[i] ^ charArray[n % charArray.length]));
            ++n;
            ++i;
        }
        // An empty decoded text produces an empty result without touching the key.
        return String.valueOf(sb);
    }

    // Bootstrap for the call sites: each entry of bootstrapStrings holds owner class, member name and descriptor
    private static CallSite resolveCallSite(final MethodHandles.Lookup lookup, final String name, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        // Any exception while parsing or looking up the member is caught below, so callers see a
        // null call site instead of the cause.
        try {
            // The call-site name is parsed as an integer to select the specification, which is
            // then cut at a separator taken from stringConstants; a non-numeric name throws
            // NumberFormatException and ends in the catch below.
            final String[] split = bootstrapStrings[Integer.parseInt(name)].split(stringConstants[intConstants[17]]);
            // The first part is a binary class name loaded with Class.forName, so it must be
            // visible to the class loader of this class.
            final Class<?> forName = Class.forName(split[intConstants[0]]);
            // The second part is the member name passed to the lookup.
            final String s = split[intConstants[2]];
            MethodHandle methodHandle = null;
            // The length of the fourth part, not its content, selects the kind of member: lengths
            // up to 2 mean a method, longer ones mean a field.
            final int length = split[intConstants[4]].length();
            // Method kinds: the third part is a JVM method descriptor; length 2 gives a virtual
            // method and lengths 0 or 1 give a static method.
            if (length <= intConstants[3]) {
                // Parsing the descriptor with this class's loader lets it name application types
                // such as the API player classes.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[intConstants[3]], LevelCommand.class.getClassLoader());
                if (length == intConstants[3]) {
                    // A virtual handle takes the receiver as its first parameter, which is why
                    // wrappers such as getUuid pass the object as the first argument.
                    methodHandle = lookup.findVirtual(forName, s, fromMethodDescriptorString);
                } else {
                    // Static handles take the arguments exactly as in the descriptor.
                    methodHandle = lookup.findStatic(forName, s, fromMethodDescriptorString);
                }
            } else {
                // Field kinds: the third part is a decimal index into classConstants giving the
                // field type.
                final Class<?> clazz = classConstants[Integer.parseInt(split[intConstants[3]])];
                if (length == intConstants[4]) {
                    // Length 3 gives an instance getter, the next two numeric thresholds give a
                    // static getter and an instance setter, and any other length gives a static
                    // setter.
                    methodHandle = lookup.findGetter(forName, s, clazz);
                } else if (length == intConstants[5]) {
                    methodHandle = lookup.findStaticGetter(forName, s, clazz);
                } else if (length == intConstants[6]) {
                    methodHandle = lookup.findSetter(forName, s, clazz);
                } else {
                    methodHandle = lookup.findStaticSetter(forName, s, clazz);
                }
            }
            // A ConstantCallSite never changes its target, so once a cell holds this site the
            // member is fixed for the life of the class.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // A null return is not a CallSite, so Linkage.site rejects it with ClassCastException,
            // which becomes a BootstrapMethodError stored in the cell.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptWithDigest, but with the DES algorithm and a key cut from the digest.
     */
    private static String decryptDes(final String obj, final String key) {
        try {
            // Arrays.copyOf truncates the digest to the length in intConstants[9], or pads it with
            // zero bytes if the digest is shorter.
            final SecretKeySpec key2 = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[9]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // Mode 2 is decryption, as in decryptWithDigest.
            instance.init(intConstants[3], key2);
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Failures are printed and give null, so the caller's slot stays null.
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Default handler: if the player check fails it sends one message and stops; otherwise the
     * status lines are built and sent from inside the Runnable given to runOnCore.
     */
    @Default
    @Description("Infos über dein Level")
    public static void onDefault(final CommandSender commandSender) {
        // The sender is passed as a plain Object together with a core object; the wrapper returns
        // the APIPlayer used for the check and for the UUID.
        final APIPlayer player = resolvePlayer(getCloudCore(), commandSender);
        // When the check returns true only the single message is sent and none of the later
        // lookups run.
        if (hasNoLevelData(player)) {
            sendNoLevelMessage(player);
            return;
        }
        // Java evaluates arguments left to right, so the core getters run before getUuid; the UUID
        // of the first player selects the BukkitAPIPlayer used for all lines.
        final BukkitAPIPlayer bukkitPlayer = getBukkitPlayer(getBukkitCore(getCloudCore2()), getUuid(player));
        // The lambda captures bukkitPlayer, which is why it is a final local; when and on which
        // thread the body runs is decided by the target bound to runOnCore.
        runOnCore(getCloudCore3(), () -> {
            // Lines are gathered in order and sent together by sendMessages at the end of the
            // Runnable.
            final List<String> list = new ArrayList<>();
            // The first line is a string obtained from the player; addMessage6 adds another string
            // from the player as the last line, so the status lines sit between those two.
            addMessage(list, getPlayerName(toApiPlayer(bukkitPlayer)));
            // Both values are fetched from the player's Level and converted to double before
            // dividing, so the result is a fraction, not integer division; with a zero divisor it
            // becomes Infinity or NaN instead of throwing.
            double progress = toDouble(getLevelXp(getLevel(bukkitPlayer))) / toDouble2(getRequiredXp(getLevel2(bukkitPlayer)));
            // Scaling by 20 makes each whole unit one filled segment. Example: 30 of 120 gives
            // 0.25, then 5.0, so five iterations take the subtracting branch. A value of Infinity
            // or NaN takes that branch in every iteration, because NaN < 1.0 is false.
            progress *= 20.0;
            // 20-segment progress bar built from the ratio above
            StringBuilder sb = new StringBuilder();
            // The loop counter starts at intConstants[0] and runs to intConstants[1], which sets
            // the number of segments.
            int i = intConstants[0];
            while (i < intConstants[1]) {
                // Once fewer than one unit of progress is left, segments are unfilled; the marker
                // for this part is added only when the builder neither equals the first text piece
                // nor contains the second.
                if (progress < 1.0) {
                    // Each condition takes a fresh String from the builder, because the builder
                    // changes inside the loop.
                    if (!stringMatches(builderToString(sb), stringConstants[intConstants[0]])
                            && !stringContains(builderToString2(sb), stringConstants[intConstants[2]])) {
                        appendString(sb, stringConstants[intConstants[3]]);
                    }
                } else {
                    // Consuming one unit per filled segment: with 5.5 the first five iterations
                    // subtract, leaving 0.5, and the rest take the other branch.
                    progress -= 1.0;
                    // The filled-part prefix is added only while the builder is still empty, that
                    // is in the first iteration if that iteration is a filled one.
                    if (isEmpty(builderToString3(sb))) {
                        appendString2(sb, stringConstants[intConstants[4]]);
                    }
                }
                // One segment piece is appended in each iteration, after any marker added above,
                // so the marker sits before the segment it starts.
                appendString3(sb, stringConstants[intConstants[5]]);
                ++i;
            }
            // If the finished bar lacks a given piece, it is replaced by a new builder holding a
            // single fixed text; the loop output is then discarded.
            if (!stringContains2(builderToString4(sb), stringConstants[intConstants[6]])) {
                // Assigning to sb is why sb is not final; builderToString9 later reads whichever
                // builder this leaves in place.
                sb = appendString4(new StringBuilder(), stringConstants[intConstants[7]]);
            }
            // Nested calls read inside out: the new builder receives text piece 8, then a player
            // string, then piece 9, then an XP value, and the finished string becomes one line.
            addMessage2(list, builderToString5(appendObject(appendString5(appendString6(appendString7(new StringBuilder(), stringConstants[intConstants[8]]),
                    getApiPlayerName(toApiPlayer2(bukkitPlayer))), stringConstants[intConstants[9]]), getLevelXp2(getLevel3(bukkitPlayer)))));
            // Inside out the line is piece 10, a player string, piece 11, one Level value, piece
            // 12 and a second Level value; the two values come from separate cells typed Level to
            // Integer, each linked on its own.
            addMessage3(list, builderToString6(appendObject2(appendString8(appendObject3(appendString9(appendString10(appendString11(new StringBuilder(),
                    stringConstants[intConstants[10]]), getPlayerName2(toApiPlayer3(bukkitPlayer))), stringConstants[intConstants[11]]),
                    getLevelXp3(getLevel4(bukkitPlayer))), stringConstants[intConstants[12]]), getLevelXp4(getLevel5(bukkitPlayer)))));
            // The reward is looked up for the player's level number plus intConstants[2], which is
            // 1, so a player at level 7 sees the reward entry for level 8; the reward is then
            // turned into a string.
            addMessage4(list, builderToString7(appendString12(appendString13(appendString14(appendString15(new StringBuilder(), stringConstants[intConstants[13]]),
                    getPlayerName3(toApiPlayer4(bukkitPlayer))), stringConstants[intConstants[14]]),
                    rewardName(getReward(getLevelRewards(getLevel6(bukkitPlayer), toInt(getLevelNumber(getLevel7(bukkitPlayer))) + intConstants[2]))))));
            // Inside out this line is piece 15, a player string, piece 16, and then the progress
            // bar text built above.
            addMessage5(list, builderToString8(appendString16(appendString17(appendString18(appendString19(new StringBuilder(), stringConstants[intConstants[15]]),
                    getPlayerName5(toApiPlayer5(bukkitPlayer))), stringConstants[intConstants[16]]), builderToString9(sb))));
            // The final player string closes the block of lines added between it and the first
            // one.
            addMessage6(list, getPlayerName6(toApiPlayer6(bukkitPlayer)));
            // All collected lines are handed over in one call with the BukkitAPIPlayer, after the
            // list is complete.
            sendMessages(bukkitPlayer, list);
        });
    }

    /**
     * Help subcommand; the Syntax text marks an optional page argument in the framework's help
     * output.
     */
    @HelpCommand
    @Syntax("[Seite]")
    @Description("Erhalte eine Hilfe")
    public static void onHelp(final CommandHelp commandHelp) {
        // The whole help output comes from the target bound to sendHelp's cell.
        sendHelp(commandHelp);
    }

    /**
     * Wrapper pattern used by all call-site methods below: read the cell, link once if it is
     * empty, then invoke the bound target with exactly the site's types. This one takes a core and
     * an Object sender and returns an APIPlayer.
     */
    private static APIPlayer resolvePlayer(final CloudBasedCore cloudBasedCore, final Object o) {
        // A null cell means no attempt has been made yet; a non-null cell holds either a call site
        // or a stored error.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Linking runs the bootstrap with this class's lookup, so access checks use this
                // class's rights; the MethodType passed here must equal the target's type or
                // Linkage.site throws.
                linkage =
                        Linkage.keep(0,
                                Linkage.site(bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "",
                                        siteType1()),
                                null);
            } catch (LinkageError e) {
                // A failed link is stored as well, so later calls rethrow the same error instead
                // of trying to link again.
                linkage = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the static argument and result types to match the site type
            // exactly; changing the cast to APIPlayer or the argument types would make it throw
            // WrongMethodTypeException.
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore, o);
        } catch (Throwable e) {
            // Anything thrown by the target, checked or not, is rethrown unchanged, so callers see
            // the target's own exception.
            throw Linkage.pass(e);
        }
    }

    /**
     * Returns the handle of the static bootstrap method of this class, linked once into cell 1 and
     * shared by all other wrappers when they first link.
     */
    private static MethodHandle bootstrapHandle() {
        // Cell 1 is read each time, but the lookup runs only while the cell is empty.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // The bootstrap is found as a static method of LevelCommand whose type is given by
                // siteType0.
                linkage =
                        Linkage.keep(1,
                                MethodHandles.lookup()
                                        .findStatic(LevelCommand.class,
                                                "",
                                                siteType0()),
                                null);
            } catch (ReflectiveOperationException e) {
                // Checked reflective failures are mapped to the matching LinkageError by
                // Linkage.failure before being stored.
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                // Linkage errors raised by the lookup itself are stored as they are.
                linkage = Linkage.keep(1, null, e);
            }
        }
        // If linking failed, get throws the stored error, so every wrapper's first link fails with
        // the same error.
        return (MethodHandle) linkage.get();
    }

    /**
     * Type of a bootstrap method: lookup, call-site name and call-site type in, CallSite out,
     * which is the signature resolveCallSite has.
     */
    private static MethodType siteType0() {
        Class<?>[] parameters = new Class<?>[intConstants[4]];
        parameters[intConstants[0]] = MethodHandles.Lookup.class;
        parameters[intConstants[2]] = String.class;
        parameters[intConstants[3]] = MethodType.class;
        return MethodType
                .methodType(CallSite.class,
                        parameters);
    }

    /**
     * Site type (CloudBasedCore, Object) returning APIPlayer, used by resolvePlayer only.
     */
    private static MethodType siteType1() {
        Class<?>[] parameters = new Class<?>[intConstants[3]];
        parameters[intConstants[0]] = CloudBasedCore.class;
        parameters[intConstants[2]] = Object.class;
        return MethodType
                .methodType(APIPlayer.class,
                        parameters);
    }

    /**
     * Returns a CloudBasedCore from a site that takes no arguments; bound through cell 2.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage =
                        Linkage.keep(2,
                                Linkage.site(bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "",
                                        siteType2()),
                                null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        try {
            // The empty invokeExact matches the zero-parameter site type from siteType2.
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * No-argument site type returning CloudBasedCore, shared by the three core getters; each still
     * links its own cell.
     */
    private static MethodType siteType2() {
        return MethodType.methodType(CloudBasedCore.class);
    }

    /**
     * Takes an APIPlayer and returns a primitive boolean from cell 3; onDefault stops early when
     * this is true.
     */
    private static boolean hasNoLevelData(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "",
                        siteType3()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        try {
            // The cast is to primitive boolean to match the site type; a Boolean cast would not
            // match.
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One APIPlayer parameter with a boolean result.
     */
    private static MethodType siteType3() {
        Class<?>[] parameters = new Class<?>[intConstants[2]];
        parameters[intConstants[0]] = APIPlayer.class;
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Takes an APIPlayer and returns nothing, bound through cell 4; used only on the early-return
     * path.
     */
    private static void sendNoLevelMessage(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", siteType4()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Void.TYPE is the class object for void, so the site returns nothing.
     */
    private static MethodType siteType4() {
        Class<?>[] parameters = new Class<?>[intConstants[2]];
        parameters[intConstants[0]] = APIPlayer.class;
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Takes a BukkitCore and a UUID and returns the BukkitAPIPlayer that supplies every status
     * line; bound through cell 5.
     */
    private static BukkitAPIPlayer getBukkitPlayer(final BukkitCore core, final UUID uuid) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", siteType5()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(core, uuid);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Parameter order matters: the core comes first, then the UUID, as in the wrapper call.
     */
    private static MethodType siteType5() {
        Class<?>[] parameters = new Class<?>[intConstants[3]];
        parameters[intConstants[0]] = BukkitCore.class;
        parameters[intConstants[2]] = UUID.class;
        return MethodType
                .methodType(BukkitAPIPlayer.class, parameters);
    }

    /**
     * Maps a CloudBasedCore to a BukkitCore through cell 6; its result is only used as the first
     * argument of getBukkitPlayer.
     */
    private static BukkitCore getBukkitCore(final CloudBasedCore cloudBasedCore) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", siteType6()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One CloudBasedCore parameter, BukkitCore result.
     */
    private static MethodType siteType6() {
        Class<?>[] parameters = new Class<?>[intConstants[2]];
        parameters[intConstants[0]] = CloudBasedCore.class;
        return MethodType
                .methodType(BukkitCore.class, parameters);
    }

    /**
     * Second no-argument core getter, bound through cell 7 rather than cell 2, so it links
     * separately from getCloudCore.
     */
    private static CloudBasedCore getCloudCore2() {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage =
                        Linkage.keep(7,
                                Linkage.site(bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "",
                                        siteType2()),
                                null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Takes an APIPlayer and returns a UUID through cell 8; this UUID is what connects the first
     * player to the BukkitAPIPlayer.
     */
    private static UUID getUuid(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage =
                        Linkage.keep(8,
                                Linkage.site(bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "",
                                        siteType7()),
                                null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(8, null, e);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One APIPlayer parameter with a UUID result.
     */
    private static MethodType siteType7() {
        Class<?>[] parameters = new Class<?>[intConstants[2]];
        parameters[intConstants[0]] = APIPlayer.class;
        return MethodType
                .methodType(UUID.class, parameters);
    }

    /**
     * Hands the Runnable and a core to the target in cell 9; onDefault's status lines exist only
     * inside that Runnable.
     */
    private static void runOnCore(final CloudBasedCore cloudBasedCore, final Runnable runnable) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(9, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore, runnable);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Core first, Runnable second, void result.
     */
    private static MethodType siteType8() {
        Class<?>[] parameters = new Class<?>[intConstants[3]];
        parameters[intConstants[0]] = CloudBasedCore.class;
        parameters[intConstants[2]] = Runnable.class;
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Third no-argument core getter, in cell 10; its result is the one that receives the Runnable.
     */
    private static CloudBasedCore getCloudCore3() {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage =
                        Linkage.keep(10,
                                Linkage.site(bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "",
                                        siteType2()),
                                null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(10, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Takes a raw List and an Object and returns a boolean, through cell 11; it adds the first
     * line of the status block.
     */
    private static boolean addMessage(final List list, final Object o) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(11, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, o);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * List and Object parameters with a boolean result, shared by the six addMessage wrappers.
     */
    private static MethodType siteType9() {
        Class<?>[] parameters = new Class<?>[intConstants[3]];
        parameters[intConstants[0]] = List.class;
        parameters[intConstants[2]] = Object.class;
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Takes an APIPlayer and returns a String through cell 12; the result becomes the first line.
     */
    private static String getPlayerName(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", siteType10()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One APIPlayer parameter with a String result, shared by the player-string wrappers.
     */
    private static MethodType siteType10() {
        Class<?>[] parameters = new Class<?>[intConstants[2]];
        parameters[intConstants[0]] = APIPlayer.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Takes a BukkitAPIPlayer and returns an APIPlayer through cell 13; the result feeds
     * getPlayerName.
     */
    private static APIPlayer toApiPlayer(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(),
                        "", siteType11()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(13, null, e);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One BukkitAPIPlayer parameter with an APIPlayer result, shared by the six toApiPlayer
     * wrappers.
     */
    private static MethodType siteType11() {
        Class<?>[] parameters = new Class<?>[intConstants[2]];
        parameters[intConstants[0]] = BukkitAPIPlayer.class;
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Converts an Integer to a primitive double through cell 14; it forms the numerator of the
     * progress ratio.
     */
    private static double toDouble(final Integer n) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType12()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(14, null, e);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Double.TYPE is the primitive double class, so the site returns a primitive, matching the
     * (double) cast.
     */
    private static MethodType siteType12() {
        Class<?>[] parameters = new Class<?>[intConstants[2]];
        parameters[intConstants[0]] = Integer.class;
        return MethodType.methodType(Double.TYPE, parameters);
    }

    /**
     * Reads an Integer from a Level through cell 15; the value is the numerator of the ratio.
     */
    private static Integer getLevelXp(final Level level) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(15, null, e);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(level);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One Level parameter with an Integer result, shared by the Level readers.
     */
    private static MethodType siteType13() {
        Class<?>[] parameters = new Class<?>[intConstants[2]];
        parameters[intConstants[0]] = Level.class;
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Reads the Level from a BukkitAPIPlayer through cell 16, for the numerator.
     */
    private static Level getLevel(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType14()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(16, null, e);
            }
        }
        try {
            return (Level) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One BukkitAPIPlayer parameter with a Level result, shared by the seven getLevel wrappers.
     */
    private static MethodType siteType14() {
        Class<?>[] parameters = new Class<?>[intConstants[2]];
        parameters[intConstants[0]] = BukkitAPIPlayer.class;
        return MethodType.methodType(Level.class, parameters);
    }

    private static double toDouble2(final Integer n) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType12()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(17, null, e);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Reads the Integer used as the denominator from a Level, through cell 18.
     */
    private static Integer getRequiredXp(final Level level) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(18, null, e);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(level);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Reads the Level used for the denominator, through cell 19.
     */
    private static Level getLevel2(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType14()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(19, null, e);
            }
        }
        try {
            return (Level) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Takes two Strings and returns a boolean through cell 20; the first part of the
     * unfilled-marker condition uses it.
     */
    private static boolean stringMatches(final String s, final String o) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType15()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(20, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(s, o);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Two String parameters with a boolean result.
     */
    private static MethodType siteType15() {
        Class<?>[] parameters = new Class<?>[intConstants[3]];
        parameters[intConstants[0]] = String.class;
        parameters[intConstants[2]] = String.class;
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Turns a StringBuilder into a String through cell 21, for the equality test in the loop.
     */
    private static String builderToString(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType16()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(21, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One StringBuilder parameter with a String result, shared by the nine builderToString
     * wrappers.
     */
    private static MethodType siteType16() {
        Class<?>[] parameters = new Class<?>[intConstants[2]];
        parameters[intConstants[0]] = StringBuilder.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Takes a String and a CharSequence and returns a boolean through cell 22; the second part of
     * the unfilled-marker condition uses it.
     */
    private static boolean stringContains(final String s, final CharSequence s2) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType17()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(22, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(s, s2);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * String and CharSequence parameters with a boolean result; the declared CharSequence type
     * must match even when a String is passed.
     */
    private static MethodType siteType17() {
        Class<?>[] parameters = new Class<?>[intConstants[3]];
        parameters[intConstants[0]] = String.class;
        parameters[intConstants[2]] = CharSequence.class;
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Builder-to-String conversion in cell 23, feeding stringContains.
     */
    private static String builderToString2(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType16()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(23, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Appends a String to a StringBuilder and returns a StringBuilder through cell 24; used for
     * the unfilled marker.
     */
    private static StringBuilder appendString(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(24, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * StringBuilder and String parameters with a StringBuilder result, shared by all appendString
     * wrappers.
     */
    private static MethodType siteType18() {
        Class<?>[] parameters = new Class<?>[intConstants[3]];
        parameters[intConstants[0]] = StringBuilder.class;
        parameters[intConstants[2]] = String.class;
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Takes a String and returns a boolean through cell 25; a true result lets the prefix be added
     * to the bar.
     */
    private static boolean isEmpty(final String s) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType19()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(25, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One String parameter with a boolean result.
     */
    private static MethodType siteType19() {
        Class<?>[] parameters = new Class<?>[intConstants[2]];
        parameters[intConstants[0]] = String.class;
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Builder-to-String conversion in cell 26, feeding isEmpty.
     */
    private static String builderToString3(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType16()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(26, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Append through cell 27, used for the filled-part prefix.
     */
    private static StringBuilder appendString2(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(27, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Append through cell 28, used for the segment piece added in each loop iteration.
     */
    private static StringBuilder appendString3(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(28, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Contains test through cell 29, used after the loop to decide whether the bar is replaced.
     */
    private static boolean stringContains2(final String s, final CharSequence s2) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType17()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(29, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(s, s2);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Builder-to-String conversion in cell 30, feeding the check after the loop.
     */
    private static String builderToString4(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType16()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(30, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Append through cell 31; its result becomes the replacement bar builder.
     */
    private static StringBuilder appendString4(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(31, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Adds the line with the first XP value, through cell 32.
     */
    private static boolean addMessage2(final List list, final Object o) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(32, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, o);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Builder-to-String conversion in cell 33, finishing that line.
     */
    private static String builderToString5(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType16()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(33, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Appends an Object to a StringBuilder through cell 34; the Integer XP value is passed as an
     * Object here.
     */
    private static StringBuilder appendObject(final StringBuilder sb, final Object o) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(34, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, o);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * StringBuilder and Object parameters with a StringBuilder result, shared by the appendObject
     * wrappers.
     */
    private static MethodType siteType20() {
        Class<?>[] parameters = new Class<?>[intConstants[3]];
        parameters[intConstants[0]] = StringBuilder.class;
        parameters[intConstants[2]] = Object.class;
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Append through cell 35, adding piece 9 of the first XP line.
     */
    private static StringBuilder appendString5(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(35, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Append through cell 36, adding the player string of the first XP line.
     */
    private static StringBuilder appendString6(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(36, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Append through cell 37, starting the first XP line with piece 8.
     */
    private static StringBuilder appendString7(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(37, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Player-to-String lookup in cell 38, for the first XP line.
     */
    private static String getApiPlayerName(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(38, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * BukkitAPIPlayer to APIPlayer in cell 39, feeding getApiPlayerName.
     */
    private static APIPlayer toApiPlayer2(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(39, null, e);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Level reader in cell 40 whose value ends the first XP line.
     */
    private static Integer getLevelXp2(final Level level) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(40, null, e);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(level);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Level lookup in cell 41, feeding getLevelXp2.
     */
    private static Level getLevel3(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType14()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(41, null, e);
            }
        }
        try {
            return (Level) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Adds the line with two Level values, through cell 42.
     */
    private static boolean addMessage3(final List list, final Object o) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(42, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, o);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Builder-to-String conversion in cell 43 for the two-value line.
     */
    private static String builderToString6(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType16()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(43, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Object append in cell 44, adding the last value of the two-value line.
     */
    private static StringBuilder appendObject2(final StringBuilder sb, final Object o) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(44, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, o);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Append through cell 45, adding piece 12 between the two values.
     */
    private static StringBuilder appendString8(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(45, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Object append in cell 46, adding the first value of the two-value line.
     */
    private static StringBuilder appendObject3(final StringBuilder sb, final Object o) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(46, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, o);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Append through cell 47, adding piece 11 after the player string.
     */
    private static StringBuilder appendString9(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(47, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Append through cell 48, adding the player string of the two-value line.
     */
    private static StringBuilder appendString10(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(48, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Append through cell 49, starting the two-value line with piece 10.
     */
    private static StringBuilder appendString11(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(49,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(49, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Player-to-String lookup in cell 50, for the two-value line.
     */
    private static String getPlayerName2(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(50,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(50, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * BukkitAPIPlayer to APIPlayer in cell 51, feeding getPlayerName2.
     */
    private static APIPlayer toApiPlayer3(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(51,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(51, null, e);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Level reader in cell 52 giving the first value of the two-value line.
     */
    private static Integer getLevelXp3(final Level level) {
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(52,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(52, null, e);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(level);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Level lookup in cell 53, feeding getLevelXp3.
     */
    private static Level getLevel4(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(53,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(53, null, e);
            }
        }
        try {
            return (Level) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Level reader in cell 54 giving the second value of the two-value line.
     */
    private static Integer getLevelXp4(final Level level) {
        Linkage linkage = Linkage.cells.get(54);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(54,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(54, null, e);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(level);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Level lookup in cell 55, feeding getLevelXp4.
     */
    private static Level getLevel5(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(55);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(55,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(55, null, e);
            }
        }
        try {
            return (Level) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Adds the reward line, through cell 56.
     */
    private static boolean addMessage4(final List list, final Object o) {
        Linkage linkage = Linkage.cells.get(56);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(56,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(56, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, o);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Builder-to-String conversion in cell 57 for the reward line.
     */
    private static String builderToString7(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(57);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(57,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(57, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Append through cell 58, adding the reward string at the end of the line.
     */
    private static StringBuilder appendString12(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(58);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(58,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(58, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Append through cell 59, adding piece 14 before the reward.
     */
    private static StringBuilder appendString13(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(59);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(59,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(59, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Append through cell 60, adding the player string of the reward line.
     */
    private static StringBuilder appendString14(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(60);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(60,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(60, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Append through cell 61, starting the reward line with piece 13.
     */
    private static StringBuilder appendString15(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(61);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(61,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(61, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Player-to-String lookup in cell 62, for the reward line.
     */
    private static String getPlayerName3(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(62);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(62,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(62, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * BukkitAPIPlayer to APIPlayer in cell 63, feeding getPlayerName3.
     */
    private static APIPlayer toApiPlayer4(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(63);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(63,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(63, null, e);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Turns a Reward into the String shown on the reward line, through cell 64.
     */
    private static String rewardName(final Reward reward) {
        Linkage linkage = Linkage.cells.get(64);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(64,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(64, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(reward);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One Reward parameter with a String result.
     */
    private static MethodType siteType21() {
        Class<?>[] parameters = new Class<?>[intConstants[2]];
        parameters[intConstants[0]] = Reward.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Gets a Reward from a LevelRewards value through cell 65.
     */
    private static Reward getReward(final LevelRewards levelRewards) {
        Linkage linkage = Linkage.cells.get(65);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(65,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType22()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(65, null, e);
            }
        }
        try {
            return (Reward) ((CallSite) linkage.get()).getTarget().invokeExact(levelRewards);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One LevelRewards parameter with a Reward result.
     */
    private static MethodType siteType22() {
        Class<?>[] parameters = new Class<?>[intConstants[2]];
        parameters[intConstants[0]] = LevelRewards.class;
        return MethodType.methodType(Reward.class, parameters);
    }

    /**
     * Takes a Level and a primitive int and returns a LevelRewards value through cell 66;
     * onDefault passes the level number plus one.
     */
    private static LevelRewards getLevelRewards(final Level level, int n) {
        Linkage linkage = Linkage.cells.get(66);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(66,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType23()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(66, null, e);
            }
        }
        try {
            // The int parameter is passed unboxed, matching Integer.TYPE in siteType23; boxing it
            // would break the exact match.
            return (LevelRewards) ((CallSite) linkage.get()).getTarget().invokeExact(level, n);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Level and primitive int parameters with a LevelRewards result.
     */
    private static MethodType siteType23() {
        Class<?>[] parameters = new Class<?>[intConstants[3]];
        parameters[intConstants[0]] = Level.class;
        parameters[intConstants[2]] = Integer.TYPE;
        return MethodType.methodType(LevelRewards.class, parameters);
    }

    /**
     * Level lookup in cell 67, giving the Level passed to getLevelRewards.
     */
    private static Level getLevel6(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(67);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(67,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(67, null, e);
            }
        }
        try {
            return (Level) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Unboxes an Integer to a primitive int through cell 68, so the following plus one is plain
     * int arithmetic.
     */
    private static int toInt(final Integer n) {
        Linkage linkage = Linkage.cells.get(68);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(68,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType24()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(68, null, e);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Integer.TYPE is the primitive int class, matching the (int) cast.
     */
    private static MethodType siteType24() {
        Class<?>[] parameters = new Class<?>[intConstants[2]];
        parameters[intConstants[0]] = Integer.class;
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Reads the Level's Integer that is increased by one to pick the reward, through cell 69.
     */
    private static Integer getLevelNumber(final Level level) {
        Linkage linkage = Linkage.cells.get(69);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(69,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(69, null, e);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(level);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Level lookup in cell 70, feeding getLevelNumber.
     */
    private static Level getLevel7(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(70);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(70,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(70, null, e);
            }
        }
        try {
            return (Level) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Adds the progress bar line, through cell 71.
     */
    private static boolean addMessage5(final List list, final Object o) {
        Linkage linkage = Linkage.cells.get(71);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(71,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(71, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, o);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Builder-to-String conversion in cell 72 for the bar line.
     */
    private static String builderToString8(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(72);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(72,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(72, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Append through cell 73, adding the bar text at the end of its line.
     */
    private static StringBuilder appendString16(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(73);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(73,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(73, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Append through cell 74, adding piece 16 before the bar.
     */
    private static StringBuilder appendString17(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(74);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(74,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(74, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Append through cell 75, adding the player string of the bar line.
     */
    private static StringBuilder appendString18(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(75);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(75,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(75, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Append through cell 76, starting the bar line with piece 15.
     */
    private static StringBuilder appendString19(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(76);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(76,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(76, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Player-to-String lookup in cell 77, for the bar line.
     */
    private static String getPlayerName5(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(77);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(77,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(77, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * BukkitAPIPlayer to APIPlayer in cell 78, feeding getPlayerName5.
     */
    private static APIPlayer toApiPlayer5(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(78);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(78,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(78, null, e);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Turns the bar builder, or its replacement, into the String appended to the bar line, through
     * cell 79.
     */
    private static String builderToString9(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(79);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(79,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(79, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Adds the closing line, through cell 80.
     */
    private static boolean addMessage6(final List list, final Object o) {
        Linkage linkage = Linkage.cells.get(80);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(80,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(80, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, o);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Player-to-String lookup in cell 81, giving the closing line.
     */
    private static String getPlayerName6(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(81);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(81,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(81, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * BukkitAPIPlayer to APIPlayer in cell 82, feeding getPlayerName6.
     */
    private static APIPlayer toApiPlayer6(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(82);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(82,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(82, null, e);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Hands the BukkitAPIPlayer and the finished line list to the target in cell 83, which ends
     * the Runnable.
     */
    private static void sendMessages(final BukkitAPIPlayer bukkitAPIPlayer, final List list) {
        Linkage linkage = Linkage.cells.get(83);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(83,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType25()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(83, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer, list);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * BukkitAPIPlayer and List parameters with a void result.
     */
    private static MethodType siteType25() {
        Class<?>[] parameters = new Class<?>[intConstants[3]];
        parameters[intConstants[0]] = BukkitAPIPlayer.class;
        parameters[intConstants[2]] = List.class;
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Passes the CommandHelp object to the target in cell 84, the last cell in the table.
     */
    private static void sendHelp(final CommandHelp commandHelp) {
        Linkage linkage = Linkage.cells.get(84);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(84,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType26()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(84, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(commandHelp);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One CommandHelp parameter with a void result.
     */
    private static MethodType siteType26() {
        Class<?>[] parameters = new Class<?>[intConstants[2]];
        parameters[intConstants[0]] = CommandHelp.class;
        return MethodType.methodType(Void.TYPE,
                parameters);
    }

    // Lazily linked call sites, one cell per site; a failed link is remembered and rethrown
    private static final class Linkage {
        /**
         * One slot per wrapper; indices 0 through 84 are the ones used in this class, so a new
         * wrapper needs the length raised and a free index.
         */
        static final AtomicReferenceArray<Linkage> cells =
                new AtomicReferenceArray<>(85);

        /**
         * Holds the linked object, a CallSite or, for cell 1, the bootstrap MethodHandle, and is
         * null when linking failed.
         */
        final Object value;
        /**
         * Non-null only when linking failed; get rethrows it on every later use.
         */
        final LinkageError error;

        /**
         * A cell entry is immutable once built, so threads reading the cell see either nothing or
         * a finished value.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes a result for a cell and returns whatever the cell holds afterwards.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet only replaces null, so when two threads link the same cell at once the
            // first store wins and the other's result is dropped.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            // Re-reading the cell makes every racing caller use the winning entry, even one that
            // lost the compareAndSet.
            return cells.get(cell);
        }

        /**
         * Returns the linked object, or throws the stored error so a failed link fails the same
         * way on each call.
         */
        Object get() {
            // The error is thrown unchanged, not wrapped, so callers can catch the original
            // LinkageError type.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with the lookup, name and type and checks its result before it is
         * stored.
         */
        static Object site(MethodHandle bootstrapMH, Object... args) {
            try {
                // invokeWithArguments spreads the array into the bootstrap's three parameters and
                // adapts types as needed.
                Object callSite = bootstrapMH.invokeWithArguments(args);
                // A bootstrap that returns null or a non-CallSite is rejected; the
                // ClassCastException is wrapped below.
                if (!(callSite instanceof java.lang.invoke.CallSite))
                    throw new ClassCastException();
                // args[2] is the requested MethodType; the target must match it exactly or the
                // later invokeExact in the wrapper would throw on each call.
                if (!((java.lang.invoke.CallSite) callSite).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                // Any other throwable becomes a BootstrapMethodError, which is a LinkageError, so
                // the wrappers' LinkageError catch stores it in the cell.
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrapMH, Object... args) {
            try {
                if (bootstrapMH.type().parameterCount() < 2
                    || bootstrapMH.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrapMH.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Converts a reflective lookup failure into the LinkageError subtype matching its
         * exception type, so it can be stored in a cell.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            // An existing LinkageError cause is returned as it is.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // IncompatibleClassChangeError is the default for kinds not listed below, such as
            // ClassNotFoundException.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            // These exception types do not overlap, so at most one of the three replacements
            // applies; a NoSuchMethodException with no cause becomes a NoSuchMethodError.
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the original cause if there is one, otherwise the exception itself, so
            // the stack trace still shows where lookup failed.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Rethrows any throwable without wrapping or declaring it; the RuntimeException return
         * type only lets callers write throw Linkage.pass(e), and the method never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            // The cast to T is erased at run time, so no check happens and the original exception
            // object is thrown.
            throw (T) e;
        }
    }
}
