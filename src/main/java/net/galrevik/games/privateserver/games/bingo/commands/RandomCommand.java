/*
 * Registers a "random" command whose items, entity and biome subcommands each draw a requested
 * number of random values from a candidate pool. Each drawn value is stored as a key, paired with
 * a fresh empty ArrayList, in a HashMap obtained from a BingoGame, and the drawn names go back to
 * the player as one message. Before drawing, each subcommand resolves an APIPlayer from the
 * sender, stops on two checks, refuses counts above a limit, and hands the map to a call. Almost
 * every outside call goes through a private static wrapper that links a call site on first use and
 * caches it in a fixed Linkage.cells slot. The static initializer must fill constants, then
 * strings, then descriptors, because each table is built from the one before it.
 */
package net.galrevik.games.privateserver.games.bingo.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Subcommand;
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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.privateserver.PrivateServerGame;
import net.galrevik.games.privateserver.games.bingo.BingoGame;
import net.galrevik.modules.privateserver.utils.PrivateServer;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.block.Biome;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

@CommandAlias("random")
public class RandomCommand extends BaseCommand {

    /**
     * Text table filled by initStrings. It holds the message fragments, the filter substrings, the
     * separator that bootstrap splits on and the descriptor texts that initDescriptors copies out.
     * A slot filled by a DES decoder is null when that decode threw.
     */
    private static String[] strings;
    /**
     * Field types for the getter and setter cases in bootstrap, chosen by the number in a
     * descriptor's third field; initDescriptors gives it a single slot holding XMaterial.
     */
    private static Class[] classes;
    /**
     * Link descriptors, indexed by the number bootstrap parses from its name argument; each entry
     * is split on strings[constants[16]] before use.
     */
    private static String[] descriptors;
    /**
     * Must be filled before anything else runs: initStrings and initDescriptors index through it,
     * and the command methods read it for loop starts, string lookups and the count limit.
     */
    private static int[] constants;

    static {
        // Order is required. initStrings reads constants for every slot index and for the cipher
        // mode, and initDescriptors copies out of strings. Run either one earlier and it
        // dereferences a still-null array, so class initialization fails with a
        // NullPointerException.
        initConstants();
        initStrings();
        initDescriptors();
    }

    // index table used for every array access and limit in this class
    private static void initConstants() {
        // Fifty-four entries, indices 0 to 53, each computed from literal arithmetic, so the table
        // never changes after class loading.
        constants = new int[54];
        constants[0] = 0x1a ^ 0x59 ^ (0x8f ^ 0xc5);
        constants[1] = (0x97 ^ 0xac) & ~(0x9c ^ 0xa7);
        // Entries 2, 3 and 4 are plain string lengths, so they hold 1, 2 and 3. The draw loops
        // start at constants[2], and bootstrap compares marker lengths against constants[3] and
        // constants[4].
        constants[2] = " ".length();
        constants[3] = "  ".length();
        constants[4] = "   ".length();
        constants[5] = 0x14 ^ 0x10;
        constants[6] = 0x2f ^ 0xd ^ (0x82 ^ 0xa5);
        constants[7] = 0xc7 ^ 0xa0 ^ (0x67 ^ 6);
        constants[8] = 0x7a ^ 0x7d;
        constants[9] = 0x77 ^ 0x7f;
        constants[10] = 0x7f ^ 0x75;
        constants[11] = 0x4f ^ 0x44;
        constants[12] = 0x89 ^ 0x9d ^ (0x6f ^ 0x77);
        constants[13] = 0x41 ^ 0x4c;
        constants[14] = 0x6e ^ 0x60;
        constants[15] = 0xa ^ 5;
        constants[16] = 3 ^ 0x13;
        constants[17] = 0x78 ^ 0x5c;
        constants[18] = 0x9b ^ 0x8a;
        constants[19] = 85 + 59 - 60 + 100 ^ 31 + 27 - -99 + 6;
        constants[20] = 0xb3 ^ 0xa1;
        constants[21] = 172 + 45 - 190 + 164 ^ 140 + 104 - 184 + 112;
        constants[22] = 0x19 ^ 0x35 ^ (0x25 ^ 0x17);
        constants[23] = 0x91 ^ 0x85;
        constants[24] = 0x43 ^ 0x56;
        constants[25] = 0x2d ^ 0x3b;
        constants[26] = 123 + 146 - 198 + 90 ^ 84 + 72 - 111 + 85;
        constants[27] = 0x4e ^ 0x59;
        constants[28] = 58 + 72 - 63 + 118 ^ 159 + 67 - 165 + 100;
        constants[29] = 53 + 59 - -16 + 3 ^ 125 + 41 - 64 + 52;
        constants[30] = 0x2b ^ 0x31;
        constants[31] = 94 + 88 - 97 + 75 ^ 158 + 81 - 79 + 28;
        constants[32] = 0x8a ^ 0xc5 ^ (0x35 ^ 0x67);
        constants[33] = 0x44 ^ 0x5b;
        constants[34] = 0x7c ^ 0x6b ^ (0x89 ^ 0xbe);
        constants[35] = 0x27 ^ 6;
        constants[36] = 134 + 7 - -31 + 9 ^ 44 + 84 - 72 + 95;
        constants[37] = 0x68 ^ 0x4d;
        constants[38] = 0x4f ^ 0x69;
        constants[39] = 178 + 162 - 165 + 14 ^ 37 + 49 - 45 + 113;
        constants[40] = 0x4e ^ 0x66;
        constants[41] = 0xa5 ^ 0x8c;
        constants[42] = 0x32 ^ 0x18;
        constants[43] = 0x7e ^ 4 ^ (0xe7 ^ 0xb6);
        constants[44] = 0x90 ^ 0xbc;
        constants[45] = 0xa ^ 0x51 ^ (0xf7 ^ 0x81);
        constants[46] = 0x42 ^ 0x6c;
        constants[47] = 0x15 ^ 0x3a;
        constants[48] = 0xbd ^ 0xa5 ^ (0xa8 ^ 0x80);
        constants[49] = 0x72 ^ 0x26 ^ (0xd0 ^ 0xb5);
        constants[50] = 64 + 14 - 33 + 130 ^ 35 + 3 - -61 + 58;
        constants[51] = 4 + 118 - 90 + 152 ^ 41 + 50 - -41 + 7;
        constants[52] = 8 ^ 0x3c;
        constants[53] = 0x9f ^ 0xaa;
    }

    /**
     * Handles "random items <count>" (ACF treats "items|item" as two aliases). It builds a pool of
     * materials that pass every filter below, draws count of them and records each draw in the
     * HashMap from the BingoGame. With count 3 the draw loop runs for j = 1, 2 and 3, making three
     * draws, three puts and three appended names.
     */
    @Subcommand("items|item")
    @Description("Random Items")
    @Syntax("<Anzahl>")
    public static void onItem(CommandSender commandSender, int n) {
        // The sender is turned into an APIPlayer through the CloudBasedCore returned by cell 2;
        // every later check and message in this method uses that player.
        APIPlayer player = getApiPlayer(getCore(), commandSender);
        // First gate: when the check linked at cell 3 returns true, one message goes out and the
        // method returns, so the map is never touched.
        if (isInBingo(player)) {
            sendAlreadyInGame(player);
            return;
        }
        // Second gate, reached only after the first one passed: the PrivateServer taken from the
        // PrivateServerGame decides, through cell 5, whether this player may go on.
        if (!isAllowed(getPrivateServer(getGame()), player)) {
            sendNoPermission(player);
            return;
        }
        // A count above constants[0] is refused with a message made of the player's string
        // followed by strings[constants[1]], and nothing is drawn. onEntity also uses constants[0]
        // as an index into strings, so changing that entry moves both the limit and that lookup.
        if (n > constants[0]) {
            // The nested calls run inside out. appendText2 receives the new builder and the string
            // from cell 13, appendText then adds the fixed fragment, and builderToString produces
            // the text that is sent.
            sendMessage(player, builderToString(appendText(appendText2(new StringBuilder(), getPlayerName(player)), strings[constants[1]])));
        } else {
            // Confirmation goes out before any work, with the player's string first and
            // strings[constants[2]] after it.
            sendMessage2(player, builderToString2(appendText3(appendText4(new StringBuilder(), getPlayerName2(player)), strings[constants[2]])));
            // The HashMap is passed to the call at cell 19 before any draw, so whatever that call
            // does to the map happens before the new keys are put.
            initCards(getCards(getBingoGame()));
            final List<XMaterial> list;
            list = new ArrayList<>();
            XMaterial[] materials;
            // Walks every XMaterial from the array returned by cell 22, starting at constants[1].
            // The length is read once, so the array is fetched only once per command run.
            for (int length = (materials = getMaterials()).length, i = constants[1]; i < length; ++i) {
                final XMaterial xMaterial = materials[i];
                // A material joins the pool only if it clears every exclusion. The check at cell
                // 23 must be true, its name string must not contain strings[constants[3]], and it
                // must not be any of the four materials returned by cells 26 to 29. Comparing
                // those four with == is enough because XMaterial is an enum type, as the Enum
                // parameter of getEnumName shows.
                if (!isValidMaterial(xMaterial)) {
                    " ".length();
                } else if (containsText(getMaterialName(xMaterial), strings[constants[3]])) {
                    " ".length();
                } else if (xMaterial == getExcludedMaterial1()) {
                    " ".length();
                } else if (xMaterial == getExcludedMaterial2()) {
                    " ".length();
                } else if (xMaterial == getExcludedMaterial3()) {
                    " ".length();
                } else if (xMaterial == getExcludedMaterial4()) {
                    " ".length();
                } else {
                    // The only place a material enters the pool; the boolean that the add returns
                    // is ignored.
                    addToList(list, xMaterial);
                    " ".length();
                }
            }
            // Collects the reply across all draws; whether it is still empty decides which lead-in
            // the next name gets.
            final StringBuilder sb = new StringBuilder();
            // Runs from constants[2], which is 1, through n inclusive, so exactly n draws. For n
            // of 0 or less the body never runs and the reply is the string of an empty builder.
            for (int j = constants[2]; j <= n; ++j) {
                // Draws through cell 31 and casts the Object to XMaterial. Nothing in this loop
                // removes the drawn material from list, so the pool has the same contents for
                // every draw.
                final XMaterial xMaterial2 = (XMaterial)pickRandom(list);
                // The first name gets strings[constants[4]] in front and every later name gets
                // strings[constants[5]]. Draws A, B and C therefore give the first lead-in plus A,
                // then the second lead-in plus B, then the second lead-in plus C.
                if (isEmpty(builderToString3(sb))) {
                    // The lead-in and the enum name are joined in a separate builder, turned into
                    // a string and only then appended to sb.
                    appendText5(sb, builderToString4(appendText6(appendText7(new StringBuilder(), strings[constants[4]]), getEnumName(xMaterial2))));
                    " ".length();
                }
                else {
                    appendText8(sb, builderToString5(appendText9(appendText10(new StringBuilder(), strings[constants[5]]), getEnumName2(xMaterial2))));
                    " ".length();
                }
                // Each draw becomes a key in the map fetched again from the BingoGame, paired with
                // a new empty ArrayList, so no two keys share a list object.
                mapPut(getCards2(getBingoGame2()), xMaterial2, new ArrayList());
                " ".length();
            }
            // All names are sent together in one message after the last draw.
            sendMessage3(player, builderToString6(sb));
        }
    }

    /**
     * Turns Base64 text into a string. The key is the digest of s's UTF-8 bytes cut down to
     * constants[9] bytes for DES, and the cipher runs in mode constants[3], which is 2, the value
     * of Cipher.DECRYPT_MODE. Any exception is printed and null is returned, so a failed slot in
     * strings stays null instead of stopping class loading.
     */
    private static String decryptDes(final String text, final String s) {
        try {
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(constants[3], key);
            // Base64 decoding comes before the cipher, and the resulting plaintext bytes are read
            // as UTF-8.
            return new String(instance.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as onItem for "random entity <count>". The pool is built from EntityType values
     * instead, and a type only joins if building an item from a related material succeeds. Unlike
     * onItem, the over-limit branch ends with an explicit return.
     */
    @Subcommand("entity|entities")
    @Description("Random Items")
    @Syntax("<Anzahl>")
    public static void onEntity(CommandSender commandSender, int n) {
        // Links its own cells 49 to 56 for the same kinds of calls onItem makes through cells 0 to
        // 8, so each subcommand pays its linking cost the first time it runs.
        APIPlayer player = getApiPlayer2(getCore2(), commandSender);
        if (isInBingo2(player)) {
            sendAlreadyInGame2(player);
            return;
        }
        if (!isAllowed2(getPrivateServer2(getGame2()), player)) {
            sendNoPermission2(player);
            return;
        }
        // Over-limit reply with strings[constants[6]]. With n above constants[0] nothing is drawn
        // and the map is not passed anywhere.
        if (n > constants[0]) {
            sendMessage4(player, builderToString7(appendText11(appendText12(new StringBuilder(), getPlayerName3(player)), strings[constants[6]])));
            return;
        }
        // Confirmation built from the player's string and strings[constants[7]], sent before the
        // pool is built.
        sendMessage5(player, builderToString8(appendText13(appendText14(new StringBuilder(), getPlayerName4(player)), strings[constants[7]])));
        // The map reaches the call at cell 67 before any draw, the same ordering onItem keeps.
        initCards2(getCards3(getBingoGame3()));
        final List<EntityType> list;
        list = new ArrayList<>();
        EntityType[] entityTypes;
        // Iterates the EntityType array returned by cell 70, starting at constants[1].
        for (int length = (entityTypes = getEntityTypes()).length, i = constants[1]; i < length; ++i) {
            final EntityType entityType = entityTypes[i];
            // Two substring tests on the type's name string, strings[constants[8]] and then
            // strings[constants[9]]; a match falls into an empty branch, and the loop moves on to
            // the next type.
            if (containsText2(getEntityName(entityType), strings[constants[8]])) {
            }
            else if (containsText3(getEntityName2(entityType), strings[constants[9]])) {
            }
            else {
                // entity types whose item cannot be built are skipped
                try {
                    // A material is looked up from the type's name with strings[constants[0]]
                    // appended, wrapped in a new ItemBuilder and built. The built ItemStack is
                    // discarded; only whether the call returns normally matters.
                    buildItem(new ItemBuilder(getMaterialFromString(builderToString9(appendText15(appendText16(new StringBuilder(), getEntityName3(entityType)), strings[constants[0]])))));
                    " ".length();
                    // Reached only when the build returned, so the pool holds just the types that
                    // passed both name filters and the build.
                    addToList2(list, entityType);
                    " ".length();
                }
                catch (IllegalArgumentException ex) {
                    // Linkage.pass rethrows the target's exception unchanged, so an
                    // IllegalArgumentException from the lookup or the build arrives here as itself
                    // and that type is skipped. Any other exception leaves onEntity.
                    continue;
                }
            }
        }
        final StringBuilder sb = new StringBuilder();
        // Same draw loop as in onItem: n iterations, none when n is below 1.
        for (int j = constants[2]; j <= n; ++j) {
            // Draws through cell 82 and casts to EntityType; the pool is left as it is.
            final EntityType entityType2 = (EntityType)pickRandom2(list);
            // The first name gets strings[constants[10]] in front and later names get
            // strings[constants[11]].
            if (isEmpty2(builderToString10(sb))) {
                appendText17(sb, builderToString11(appendText18(appendText19(new StringBuilder(), strings[constants[10]]), getEnumName3(entityType2))));
                " ".length();
            }
            else {
                appendText20(sb, builderToString12(appendText21(appendText22(new StringBuilder(), strings[constants[11]]), getEnumName4(entityType2))));
                " ".length();
            }
            // Each drawn type becomes a key paired with a new empty ArrayList in the map fetched
            // again from the BingoGame.
            mapPut2(getCards4(getBingoGame4()), entityType2, new ArrayList());
            " ".length();
        }
        // One reply carries every drawn name.
        sendMessage6(player, builderToString13(sb));
    }

    /**
     * Same flow for "random biome <count>", except that every Biome value enters the pool without
     * a filter.
     */
    @Subcommand("biome|biomes")
    @Description("Random Items")
    @Syntax("<Anzahl>")
    public static void onBiome(CommandSender commandSender, int n) {
        // Uses cells 100 to 107 for player resolution and the two gates.
        APIPlayer player = getApiPlayer3(getCore3(), commandSender);
        if (isInBingo3(player)) {
            sendAlreadyInGame3(player);
            return;
        }
        if (!isAllowed3(getPrivateServer3(getGame3()), player)) {
            sendNoPermission3(player);
            return;
        }
        // Over-limit reply with strings[constants[12]]; no draw and no map call follow.
        if (n > constants[0]) {
            sendMessage7(player, builderToString14(appendText23(appendText24(new StringBuilder(), getPlayerName5(player)), strings[constants[12]])));
        } else {
            // Confirmation with strings[constants[13]] after the player's string.
            sendMessage8(player, builderToString15(appendText25(appendText26(new StringBuilder(), getPlayerName6(player)), strings[constants[13]])));
            // The map goes to the call at cell 118 before the pool is built.
            initCards3(getCards5(getBingoGame5()));
            final List<Biome> list;
            list = new ArrayList<>();
            Biome[] biomes;
            // No filter: every element of the array from cell 121 is added, so the pool size
            // equals that array's length.
            for (int length = (biomes = getBiomes()).length, i = constants[1]; i < length; ++i) {
                addToList3(list, biomes[i]);
                " ".length();
            }
            final StringBuilder sb = new StringBuilder();
            // n draws from constants[2] up to n, as in the other subcommands.
            for (int j = constants[2]; j <= n; ++j) {
                // Draws through cell 123 and casts to Biome.
                final Biome biome = (Biome)pickRandom3(list);
                // strings[constants[14]] leads the first name and strings[constants[15]] each
                // later one.
                if (isEmpty3(builderToString16(sb))) {
                    appendText27(sb, builderToString17(appendText28(appendText29(new StringBuilder(), strings[constants[14]]), getEnumName5(biome))));
                    " ".length();
                }
                else {
                    appendText30(sb, builderToString18(appendText31(appendText32(new StringBuilder(), strings[constants[15]]), getEnumName6(biome))));
                    " ".length();
                }
                // Each drawn biome becomes a key paired with a new empty ArrayList.
                mapPut3(getCards6(getBingoGame6()), biome, new ArrayList());
                " ".length();
            }
            // Sends the assembled list of biome names as one message.
            sendMessage9(player, builderToString19(sb));
        }
    }

    /**
     * Same steps as decryptDes, except that the whole digest becomes the key with no truncation,
     * and the key algorithm and cipher names come from this method's own literals. Failures are
     * printed and return null here too.
     */
    private static String decryptDesRaw(final String text, final String s) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(constants[3], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes s, then XORs each char with a key char picked by n modulo the key length,
     * advancing n once per char so the key repeats. With a three-char key, chars four to six reuse
     * the same key chars as chars one to three. This decoder has no catch, so a bad Base64 input
     * throws out of the static initializer.
     */
    private static String decryptXor(String s, final String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = constants[1];
        final char[] charArray2 = s.toCharArray();
        for (int length = charArray2.length, i = constants[1]; i < length; ++i) {
            final char c = charArray2[i];
            sb.append((char)(c ^ charArray[n % charArray.length]));
            " ".length();
            ++n;
            " ".length();
        }
        // String.valueOf on a StringBuilder gives the same text as its toString.
        return String.valueOf(sb);
    }

    // each descriptor holds owner class, member name, type and a marker whose length selects the handle kind
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            final String[] split = descriptors[Integer.parseInt(s)].split(strings[constants[16]]);
            final Class<?> forName = Class.forName(split[constants[1]]);
            final String s2 = split[constants[2]];
            MethodHandle methodHandle = null;
            final int length = split[constants[4]].length();
            if (length <= constants[3]) {
                // The method type is parsed with RandomCommand's class loader, so every class
                // named in the descriptor must be visible from it.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[constants[3]], RandomCommand.class.getClassLoader());
                if (length == constants[3]) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                }
                else {
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            }
            else {
                // In the field cases the third field is a number, not a type descriptor. classes
                // has one slot holding XMaterial, so a number that is not an index in that array
                // throws and ends in the catch below.
                final Class type = RandomCommand.classes[Integer.parseInt(split[constants[3]])];
                if (length == constants[4]) {
                    methodHandle = lookup.findGetter(forName, s2, type);
                }
                else if (length == constants[5]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, type);
                }
                else if (length == constants[6]) {
                    methodHandle = lookup.findSetter(forName, s2, type);
                }
                else {
                    methodHandle = lookup.findStaticSetter(forName, s2, type);
                }
            }
            // A ConstantCallSite fixes its target permanently; once its cell is filled, Linkage
            // never relinks that site.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Writes 53 slots, one per constants entry 0 to 52, each through one of three decoders. The
     * write order does not matter, because the decoders read only constants and never strings.
     */
    private static void initStrings() {
        // Sized by constants[53], the one constants entry that is not used as a slot index here.
        strings = new String[constants[53]];
        RandomCommand.strings[constants[1]] = decryptXor("", "");
        RandomCommand.strings[constants[2]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[3]] = decryptDes("", "");
        RandomCommand.strings[constants[4]] = decryptXor("", "");
        RandomCommand.strings[constants[5]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[6]] = decryptXor("", "");
        RandomCommand.strings[constants[7]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[8]] = decryptDes("", "");
        RandomCommand.strings[constants[9]] = decryptDes("", "");
        RandomCommand.strings[constants[0]] = decryptXor("", "");
        RandomCommand.strings[constants[10]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[11]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[12]] = decryptDes("", "");
        RandomCommand.strings[constants[13]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[14]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[15]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[16]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[18]] = decryptDes("", "");
        RandomCommand.strings[constants[20]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[21]] = decryptDes("", "");
        RandomCommand.strings[constants[23]] = decryptDes("", "");
        RandomCommand.strings[constants[24]] = decryptDes("", "");
        RandomCommand.strings[constants[25]] = decryptDes("", "");
        RandomCommand.strings[constants[27]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[28]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[29]] = decryptDes("", "");
        RandomCommand.strings[constants[30]] = decryptXor("", "");
        RandomCommand.strings[constants[19]] = decryptDes("", "");
        RandomCommand.strings[constants[31]] = decryptXor("", "");
        RandomCommand.strings[constants[32]] = decryptDes("", "");
        RandomCommand.strings[constants[22]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[33]] = decryptDes("", "");
        RandomCommand.strings[constants[34]] = decryptDes("", "");
        RandomCommand.strings[constants[35]] = decryptXor("", "");
        RandomCommand.strings[constants[36]] = decryptXor("", "");
        RandomCommand.strings[constants[26]] = decryptXor("", "");
        RandomCommand.strings[constants[17]] = decryptXor("", "");
        RandomCommand.strings[constants[37]] = decryptDes("", "");
        RandomCommand.strings[constants[38]] = decryptDes("", "");
        RandomCommand.strings[constants[39]] = decryptDes("", "");
        RandomCommand.strings[constants[40]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[41]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[42]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[43]] = decryptDes("", "");
        RandomCommand.strings[constants[44]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[45]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[46]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[47]] = decryptXor("", "");
        RandomCommand.strings[constants[48]] = decryptXor("", "");
        RandomCommand.strings[constants[49]] = decryptDes("", "");
        RandomCommand.strings[constants[50]] = decryptDesRaw("", "");
        RandomCommand.strings[constants[51]] = decryptDes("", "");
        RandomCommand.strings[constants[52]] = decryptXor("", "");
    }

    /**
     * ACF runs this for the bare command and for help requests; it only forwards the CommandHelp
     * to the call linked in cell 141.
     */
    @Default
    @HelpCommand
    public static void onHelp(final CommandHelp commandHelp) {
        sendHelp(commandHelp);
    }

    /**
     * Copies already decoded texts from strings into descriptors by fixed index pairs. A slot
     * whose DES decode returned null gives a null descriptor, and bootstrap then fails on split
     * for that site, so the failure only surfaces when that site is first linked.
     */
    private static void initDescriptors() {
        // Sized by constants[17], a different entry from the one that sizes strings.
        descriptors = new String[constants[17]];
        RandomCommand.descriptors[constants[9]] = strings[constants[18]];
        RandomCommand.descriptors[constants[19]] = strings[constants[20]];
        RandomCommand.descriptors[constants[5]] = strings[constants[21]];
        RandomCommand.descriptors[constants[22]] = strings[constants[23]];
        RandomCommand.descriptors[constants[18]] = strings[constants[24]];
        RandomCommand.descriptors[constants[14]] = strings[constants[25]];
        RandomCommand.descriptors[constants[26]] = strings[constants[27]];
        RandomCommand.descriptors[constants[6]] = strings[constants[28]];
        RandomCommand.descriptors[constants[0]] = strings[constants[29]];
        RandomCommand.descriptors[constants[2]] = strings[constants[30]];
        RandomCommand.descriptors[constants[11]] = strings[constants[19]];
        RandomCommand.descriptors[constants[1]] = strings[constants[31]];
        RandomCommand.descriptors[constants[10]] = strings[constants[32]];
        RandomCommand.descriptors[constants[23]] = strings[constants[22]];
        RandomCommand.descriptors[constants[20]] = strings[constants[33]];
        RandomCommand.descriptors[constants[8]] = strings[constants[34]];
        RandomCommand.descriptors[constants[30]] = strings[constants[35]];
        RandomCommand.descriptors[constants[35]] = strings[constants[36]];
        RandomCommand.descriptors[constants[33]] = strings[constants[26]];
        RandomCommand.descriptors[constants[13]] = strings[constants[17]];
        RandomCommand.descriptors[constants[27]] = strings[constants[37]];
        RandomCommand.descriptors[constants[7]] = strings[constants[38]];
        RandomCommand.descriptors[constants[16]] = strings[constants[39]];
        RandomCommand.descriptors[constants[25]] = strings[constants[40]];
        RandomCommand.descriptors[constants[12]] = strings[constants[41]];
        RandomCommand.descriptors[constants[34]] = strings[constants[42]];
        RandomCommand.descriptors[constants[15]] = strings[constants[43]];
        RandomCommand.descriptors[constants[36]] = strings[constants[44]];
        RandomCommand.descriptors[constants[31]] = strings[constants[45]];
        RandomCommand.descriptors[constants[4]] = strings[constants[46]];
        RandomCommand.descriptors[constants[21]] = strings[constants[47]];
        RandomCommand.descriptors[constants[28]] = strings[constants[48]];
        RandomCommand.descriptors[constants[32]] = strings[constants[49]];
        RandomCommand.descriptors[constants[24]] = strings[constants[50]];
        RandomCommand.descriptors[constants[3]] = strings[constants[51]];
        RandomCommand.descriptors[constants[29]] = strings[constants[52]];
        // One slot only; descriptors refer to it by number in their third field.
        RandomCommand.classes = new Class[constants[2]];
        RandomCommand.classes[constants[1]] = XMaterial.class;
    }

    // lazily links each call site once and caches the result or the linkage error
    private static final class Linkage {
        /**
         * 142 slots for site numbers 0 to 141, each starting null and set at most once by keep.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(142);
        /**
         * The linked CallSite, or for cell 1 the bootstrap MethodHandle itself; null when linking
         * failed.
         */
        final Object value;
        /**
         * Set only when linking failed, in which case value is null.
         */
        final LinkageError error;
        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        /**
         * compareAndSet lets only the first Linkage into a null slot. A thread that loses a race
         * to link the same site gets the winner's entry back from get, so all callers share one
         * result per slot.
         */
        static Linkage keep(int index, Object value, LinkageError error) { cells.compareAndSet(index, null, new Linkage(value, error)); return cells.get(index); }
        /**
         * A failed link fails again on every later call by rethrowing the same error object; the
         * link is never retried.
         */
        Object get() { if (error != null) throw error; return value; }
        /**
         * Invokes the bootstrap handle with the lookup, name and type, then insists that the
         * result is a CallSite whose target has exactly the requested MethodType. Errors pass
         * through unchanged and any other throwable becomes a BootstrapMethodError, so wrappers
         * only need to catch LinkageError.
         */
        static Object bootstrap(MethodHandle bsm, Object... args) { try { Object result = bsm.invokeWithArguments(args); if (!(result instanceof CallSite)) throw new ClassCastException(); if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException(); return result; } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); } }
        static Object constant(MethodHandle bsm, Object... args) { try { if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError(); return MethodHandles.identity((Class) args[2]).invoke(bsm.invokeWithArguments(args)); } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); } }
        /**
         * Maps a reflective failure to the matching linkage error: IllegalAccessException to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError. A cause that
         * already is a LinkageError is returned as is; otherwise the new error carries the cause,
         * or the exception itself if there is none.
         */
        static LinkageError failure(ReflectiveOperationException e) { if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause(); LinkageError ce = new IncompatibleClassChangeError(e.getMessage()); if (e instanceof IllegalAccessException) ce = new IllegalAccessError(e.getMessage()); if (e instanceof NoSuchMethodException) ce = new NoSuchMethodError(e.getMessage()); if (e instanceof NoSuchFieldException) ce = new NoSuchFieldError(e.getMessage()); ce.initCause(e.getCause() == null ? e : e.getCause()); return ce; }
        /**
         * Throws any Throwable unchecked through an erased generic cast. The RuntimeException
         * return type only lets callers write throw, and the original exception, checked or not,
         * reaches the caller without being wrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
    }

    /**
     * Cell 141 holds the call site for help output; its target takes the CommandHelp and returns
     * nothing.
     */
    private static void sendHelp(final CommandHelp commandHelp) {
        final Linkage linkage = Linkage.cells.get(141);
        Linkage v141 = null;
        if (linkage == null) {
            try {
                // First use links through the shared bootstrap handle; a LinkageError from that
                // step is cached by the catch below instead of being thrown now.
                v141 = Linkage.keep(141, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType30()), null);
            } catch (LinkageError linkageError) {
                // Caching the failure means this call, and every later one, throws it from
                // v141.get().
                v141 = Linkage.keep(141, null, linkageError);
            }
        }
        else {
            v141 = linkage;
        }
        try {
            ((CallSite)v141.get()).getTarget().invokeExact(commandHelp);
        }
        catch (Throwable t) {
            // Whatever the help target throws reaches onHelp unchanged.
            throw Linkage.pass(t);
        }
    }

    /**
     * (CommandHelp)void, used only by cell 141.
     */
    private static MethodType siteType30() {
        final Class[] ptypes = new Class[1];
        ptypes[0] = CommandHelp.class;
        return MethodType.methodType(Void.TYPE, ptypes);
    }

    /**
     * Typical wrapper. It reads its cell, links the site on first use, caches the result or the
     * LinkageError through keep, then calls invokeExact on the target. The casts and the static
     * argument types must equal siteType1 exactly, or the call throws WrongMethodTypeException, so
     * changing a parameter type here means changing siteType1 too.
     */
    private static APIPlayer getApiPlayer(final CloudBasedCore cloudBasedCore, final Object o) {
        final Linkage linkage = Linkage.cells.get(0);
        Linkage v0 = null;
        if (linkage == null) {
            try {
                // Two threads calling at once may both link, but keep stores only one result and
                // both use it.
                v0 = Linkage.keep(0, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            } catch (LinkageError linkageError) {
                v0 = Linkage.keep(0, null, linkageError);
            }
        }
        else {
            v0 = linkage;
        }
        try {
            // The (APIPlayer) cast on invokeExact is part of the exact call type, not a check on
            // the returned value.
            return (APIPlayer)((CallSite)v0.get()).getTarget().invokeExact(cloudBasedCore, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 1 caches the handle for the static bootstrap method on RandomCommand. Every other
     * wrapper calls this on its first use, so a failure here is cached once and then surfaces
     * through every site that has not linked yet.
     */
    private static MethodHandle bootstrapHandle() {
        final Linkage linkage = Linkage.cells.get(1);
        Linkage v1 = null;
        if (linkage == null) {
            try {
                v1 = Linkage.keep(1, MethodHandles.lookup().findStatic(RandomCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException linkageException) {
                // A reflective failure in the lookup is turned into the matching linkage error
                // before it is cached.
                v1 = Linkage.keep(1, null, Linkage.failure(linkageException));
            } catch (LinkageError linkageError) {
                v1 = Linkage.keep(1, null, linkageError);
            }
        }
        else {
            v1 = linkage;
        }
        // Returns the handle itself rather than a call site; a cached error is thrown here
        // instead.
        return (MethodHandle)v1.get();
    }

    /**
     * (Lookup, String, MethodType)CallSite, the shape of bootstrap above; findStatic only succeeds
     * if the two agree.
     */
    private static MethodType bootstrapType() {
        final Class[] ptypes = new Class[3];
        ptypes[0] = MethodHandles.Lookup.class;
        ptypes[1] = String.class;
        ptypes[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, ptypes);
    }

    /**
     * (CloudBasedCore, Object)APIPlayer, shared by cells 0, 49 and 100; Object lets any
     * CommandSender be passed.
     */
    private static MethodType siteType1() {
        final Class[] ptypes = new Class[2];
        ptypes[0] = CloudBasedCore.class;
        ptypes[1] = Object.class;
        return MethodType.methodType(APIPlayer.class, ptypes);
    }

    /**
     * Cell 2: the no-argument call that yields the CloudBasedCore for onItem's player lookup.
     */
    private static CloudBasedCore getCore() {
        final Linkage linkage = Linkage.cells.get(2);
        Linkage v2 = null;
        if (linkage == null) {
            try {
                v2 = Linkage.keep(2, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError linkageError) {
                v2 = Linkage.keep(2, null, linkageError);
            }
        }
        else {
            v2 = linkage;
        }
        try {
            return (CloudBasedCore)((CallSite)v2.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * ()CloudBasedCore, shared by cells 2, 50 and 101.
     */
    private static MethodType siteType2() {
        final Class[] ptypes = new Class[0];
        return MethodType.methodType(CloudBasedCore.class, ptypes);
    }

    /**
     * Cell 3: onItem's first gate; a true result ends the command before any other check.
     */
    private static boolean isInBingo(final APIPlayer apiPlayer) {
        final Linkage linkage = Linkage.cells.get(3);
        Linkage v3 = null;
        if (linkage == null) {
            try {
                v3 = Linkage.keep(3, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError linkageError) {
                v3 = Linkage.keep(3, null, linkageError);
            }
        }
        else {
            v3 = linkage;
        }
        try {
            return (boolean)((CallSite)v3.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (APIPlayer)boolean, shared by cells 3, 51 and 102.
     */
    private static MethodType siteType3() {
        final Class[] ptypes = new Class[1];
        ptypes[0] = APIPlayer.class;
        return MethodType.methodType(Boolean.TYPE, ptypes);
    }

    /**
     * Cell 4: the message call onItem makes when the cell 3 check returns true.
     */
    private static void sendAlreadyInGame(final APIPlayer apiPlayer) {
        final Linkage linkage = Linkage.cells.get(4);
        Linkage v4 = null;
        if (linkage == null) {
            try {
                v4 = Linkage.keep(4, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError linkageError) {
                v4 = Linkage.keep(4, null, linkageError);
            }
        }
        else {
            v4 = linkage;
        }
        try {
            ((CallSite)v4.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (APIPlayer)void, shared by cells 4, 8, 52, 56, 103 and 107.
     */
    private static MethodType siteType4() {
        final Class[] ptypes = new Class[1];
        ptypes[0] = APIPlayer.class;
        return MethodType.methodType(Void.TYPE, ptypes);
    }

    /**
     * Cell 5: onItem's second gate, deciding from the PrivateServer and the player whether the
     * command goes on.
     */
    private static boolean isAllowed(final PrivateServer privateServer, final APIPlayer apiPlayer) {
        final Linkage linkage = Linkage.cells.get(5);
        Linkage v5 = null;
        if (linkage == null) {
            try {
                v5 = Linkage.keep(5, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError linkageError) {
                v5 = Linkage.keep(5, null, linkageError);
            }
        }
        else {
            v5 = linkage;
        }
        try {
            return (boolean)((CallSite)v5.get()).getTarget().invokeExact(privateServer, apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (PrivateServer, APIPlayer)boolean, shared by cells 5, 53 and 104.
     */
    private static MethodType siteType5() {
        final Class[] ptypes = new Class[2];
        ptypes[0] = PrivateServer.class;
        ptypes[1] = APIPlayer.class;
        return MethodType.methodType(Boolean.TYPE, ptypes);
    }

    /**
     * Cell 6: maps the PrivateServerGame from cell 7 to the PrivateServer that cell 5 checks.
     */
    private static PrivateServer getPrivateServer(final PrivateServerGame privateServerGame) {
        final Linkage linkage = Linkage.cells.get(6);
        Linkage v6 = null;
        if (linkage == null) {
            try {
                v6 = Linkage.keep(6, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError linkageError) {
                v6 = Linkage.keep(6, null, linkageError);
            }
        }
        else {
            v6 = linkage;
        }
        try {
            return (PrivateServer)((CallSite)v6.get()).getTarget().invokeExact(privateServerGame);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (PrivateServerGame)PrivateServer, shared by cells 6, 54 and 105.
     */
    private static MethodType siteType6() {
        final Class[] ptypes = new Class[1];
        ptypes[0] = PrivateServerGame.class;
        return MethodType.methodType(PrivateServer.class, ptypes);
    }

    /**
     * Cell 7: the no-argument call whose result feeds cell 6.
     */
    private static PrivateServerGame getGame() {
        final Linkage linkage = Linkage.cells.get(7);
        Linkage v7 = null;
        if (linkage == null) {
            try {
                v7 = Linkage.keep(7, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError linkageError) {
                v7 = Linkage.keep(7, null, linkageError);
            }
        }
        else {
            v7 = linkage;
        }
        try {
            return (PrivateServerGame)((CallSite)v7.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * ()PrivateServerGame, shared by cells 7, 55 and 106.
     */
    private static MethodType siteType7() {
        final Class[] ptypes = new Class[0];
        return MethodType.methodType(PrivateServerGame.class, ptypes);
    }

    /**
     * Cell 8: the reply onItem sends when the cell 5 check is false; it reuses siteType4.
     */
    private static void sendNoPermission(final APIPlayer apiPlayer) {
        final Linkage linkage = Linkage.cells.get(8);
        Linkage v8 = null;
        if (linkage == null) {
            try {
                v8 = Linkage.keep(8, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError linkageError) {
                v8 = Linkage.keep(8, null, linkageError);
            }
        }
        else {
            v8 = linkage;
        }
        try {
            ((CallSite)v8.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 9: sends onItem's over-limit text to the player.
     */
    private static void sendMessage(final APIPlayer apiPlayer, final String s) {
        final Linkage linkage = Linkage.cells.get(9);
        Linkage v9 = null;
        if (linkage == null) {
            try {
                v9 = Linkage.keep(9, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError linkageError) {
                v9 = Linkage.keep(9, null, linkageError);
            }
        }
        else {
            v9 = linkage;
        }
        try {
            ((CallSite)v9.get()).getTarget().invokeExact(apiPlayer, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (APIPlayer, String)void, used by each message-sending wrapper: cells 9, 14, 47, 57, 62, 98,
     * 108, 113 and 139.
     */
    private static MethodType siteType8() {
        final Class[] ptypes = new Class[2];
        ptypes[0] = APIPlayer.class;
        ptypes[1] = String.class;
        return MethodType.methodType(Void.TYPE, ptypes);
    }

    /**
     * Cell 10: turns the over-limit builder into the text that cell 9 sends.
     */
    private static String builderToString(final StringBuilder sb) {
        final Linkage linkage = Linkage.cells.get(10);
        Linkage v10 = null;
        if (linkage == null) {
            try {
                v10 = Linkage.keep(10, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError linkageError) {
                v10 = Linkage.keep(10, null, linkageError);
            }
        }
        else {
            v10 = linkage;
        }
        try {
            return (String)((CallSite)v10.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (StringBuilder)String, used by every builderToString wrapper.
     */
    private static MethodType siteType9() {
        final Class[] ptypes = new Class[1];
        ptypes[0] = StringBuilder.class;
        return MethodType.methodType(String.class, ptypes);
    }

    /**
     * Cell 11: the outer append in the over-limit text, adding strings[constants[1]] after the
     * player's string.
     */
    private static StringBuilder appendText(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(11);
        Linkage v11 = null;
        if (linkage == null) {
            try {
                v11 = Linkage.keep(11, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v11 = Linkage.keep(11, null, linkageError);
            }
        }
        else {
            v11 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v11.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (StringBuilder, String)StringBuilder, used by every appendText wrapper; callers chain on the
     * returned builder.
     */
    private static MethodType siteType10() {
        final Class[] ptypes = new Class[2];
        ptypes[0] = StringBuilder.class;
        ptypes[1] = String.class;
        return MethodType.methodType(StringBuilder.class, ptypes);
    }

    /**
     * Cell 12: the inner append that puts the player's string into the fresh builder first.
     */
    private static StringBuilder appendText2(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(12);
        Linkage v12 = null;
        if (linkage == null) {
            try {
                v12 = Linkage.keep(12, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v12 = Linkage.keep(12, null, linkageError);
            }
        }
        else {
            v12 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v12.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 13: gives the player's string that leads onItem's over-limit text.
     */
    private static String getPlayerName(final APIPlayer apiPlayer) {
        final Linkage linkage = Linkage.cells.get(13);
        Linkage v13 = null;
        if (linkage == null) {
            try {
                v13 = Linkage.keep(13, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError linkageError) {
                v13 = Linkage.keep(13, null, linkageError);
            }
        }
        else {
            v13 = linkage;
        }
        try {
            return (String)((CallSite)v13.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (APIPlayer)String, shared by cells 13, 18, 61, 66, 112 and 117.
     */
    private static MethodType siteType11() {
        final Class[] ptypes = new Class[1];
        ptypes[0] = APIPlayer.class;
        return MethodType.methodType(String.class, ptypes);
    }

    /**
     * Cell 14: sends onItem's confirmation before the map call and the draws.
     */
    private static void sendMessage2(final APIPlayer apiPlayer, final String s) {
        final Linkage linkage = Linkage.cells.get(14);
        Linkage v14 = null;
        if (linkage == null) {
            try {
                v14 = Linkage.keep(14, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError linkageError) {
                v14 = Linkage.keep(14, null, linkageError);
            }
        }
        else {
            v14 = linkage;
        }
        try {
            ((CallSite)v14.get()).getTarget().invokeExact(apiPlayer, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 15: builds the confirmation text for cell 14.
     */
    private static String builderToString2(final StringBuilder sb) {
        final Linkage linkage = Linkage.cells.get(15);
        Linkage v15 = null;
        if (linkage == null) {
            try {
                v15 = Linkage.keep(15, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError linkageError) {
                v15 = Linkage.keep(15, null, linkageError);
            }
        }
        else {
            v15 = linkage;
        }
        try {
            return (String)((CallSite)v15.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 16: the outer append of the confirmation, adding strings[constants[2]].
     */
    private static StringBuilder appendText3(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(16);
        Linkage v16 = null;
        if (linkage == null) {
            try {
                v16 = Linkage.keep(16, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v16 = Linkage.keep(16, null, linkageError);
            }
        }
        else {
            v16 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v16.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 17: the inner append of the confirmation, adding the player's string to the new
     * builder.
     */
    private static StringBuilder appendText4(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(17);
        Linkage v17 = null;
        if (linkage == null) {
            try {
                v17 = Linkage.keep(17, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v17 = Linkage.keep(17, null, linkageError);
            }
        }
        else {
            v17 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v17.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 18: the player's string used in onItem's confirmation; it is linked separately from
     * cell 13 even though the call type is the same.
     */
    private static String getPlayerName2(final APIPlayer apiPlayer) {
        final Linkage linkage = Linkage.cells.get(18);
        Linkage v18 = null;
        if (linkage == null) {
            try {
                v18 = Linkage.keep(18, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError linkageError) {
                v18 = Linkage.keep(18, null, linkageError);
            }
        }
        else {
            v18 = linkage;
        }
        try {
            return (String)((CallSite)v18.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 19: receives onItem's HashMap before any draw is put into it.
     */
    private static void initCards(final HashMap hashMap) {
        final Linkage linkage = Linkage.cells.get(19);
        Linkage v19 = null;
        if (linkage == null) {
            try {
                v19 = Linkage.keep(19, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
            } catch (LinkageError linkageError) {
                v19 = Linkage.keep(19, null, linkageError);
            }
        }
        else {
            v19 = linkage;
        }
        try {
            ((CallSite)v19.get()).getTarget().invokeExact(hashMap);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (HashMap)void, shared by cells 19, 67 and 118.
     */
    private static MethodType siteType12() {
        final Class[] ptypes = new Class[1];
        ptypes[0] = HashMap.class;
        return MethodType.methodType(Void.TYPE, ptypes);
    }

    /**
     * Cell 20: takes the BingoGame and returns the HashMap that cell 19 receives.
     */
    private static HashMap getCards(final BingoGame bingoGame) {
        final Linkage linkage = Linkage.cells.get(20);
        Linkage v20 = null;
        if (linkage == null) {
            try {
                v20 = Linkage.keep(20, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError linkageError) {
                v20 = Linkage.keep(20, null, linkageError);
            }
        }
        else {
            v20 = linkage;
        }
        try {
            return (HashMap)((CallSite)v20.get()).getTarget().invokeExact(bingoGame);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (BingoGame)HashMap, shared by cells 20, 45, 68, 96, 119 and 137.
     */
    private static MethodType siteType13() {
        final Class[] ptypes = new Class[1];
        ptypes[0] = BingoGame.class;
        return MethodType.methodType(HashMap.class, ptypes);
    }

    /**
     * Cell 21: the BingoGame used by the map call before drawing; onItem fetches it again through
     * cell 46 for the puts.
     */
    private static BingoGame getBingoGame() {
        final Linkage linkage = Linkage.cells.get(21);
        Linkage v21 = null;
        if (linkage == null) {
            try {
                v21 = Linkage.keep(21, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            } catch (LinkageError linkageError) {
                v21 = Linkage.keep(21, null, linkageError);
            }
        }
        else {
            v21 = linkage;
        }
        try {
            return (BingoGame)((CallSite)v21.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * ()BingoGame, shared by cells 21, 46, 69, 97, 120 and 138.
     */
    private static MethodType siteType14() {
        final Class[] ptypes = new Class[0];
        return MethodType.methodType(BingoGame.class, ptypes);
    }

    /**
     * Cell 22: the array of every XMaterial candidate that onItem filters.
     */
    private static XMaterial[] getMaterials() {
        final Linkage linkage = Linkage.cells.get(22);
        Linkage v22 = null;
        if (linkage == null) {
            try {
                v22 = Linkage.keep(22, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
            } catch (LinkageError linkageError) {
                v22 = Linkage.keep(22, null, linkageError);
            }
        }
        else {
            v22 = linkage;
        }
        try {
            return (XMaterial[])((CallSite)v22.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * ()XMaterial[], used only by cell 22.
     */
    private static MethodType siteType15() {
        final Class[] ptypes = new Class[0];
        return MethodType.methodType(XMaterial[].class, ptypes);
    }

    /**
     * Cell 23: a material stays a candidate only while this returns true.
     */
    private static boolean isValidMaterial(final XMaterial xMaterial) {
        final Linkage linkage = Linkage.cells.get(23);
        Linkage v23 = null;
        if (linkage == null) {
            try {
                v23 = Linkage.keep(23, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
            } catch (LinkageError linkageError) {
                v23 = Linkage.keep(23, null, linkageError);
            }
        }
        else {
            v23 = linkage;
        }
        try {
            return (boolean)((CallSite)v23.get()).getTarget().invokeExact(xMaterial);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (XMaterial)boolean, used only by cell 23.
     */
    private static MethodType siteType16() {
        final Class[] ptypes = new Class[1];
        ptypes[0] = XMaterial.class;
        return MethodType.methodType(Boolean.TYPE, ptypes);
    }

    /**
     * Cell 24: onItem skips a material when this is true for its name and strings[constants[3]].
     */
    private static boolean containsText(final String s, final CharSequence charSequence) {
        final Linkage linkage = Linkage.cells.get(24);
        Linkage v24 = null;
        if (linkage == null) {
            try {
                v24 = Linkage.keep(24, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            } catch (LinkageError linkageError) {
                v24 = Linkage.keep(24, null, linkageError);
            }
        }
        else {
            v24 = linkage;
        }
        try {
            return (boolean)((CallSite)v24.get()).getTarget().invokeExact(s, charSequence);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (String, CharSequence)boolean, shared by cells 24, 71 and 73; a String fragment is passed as
     * the CharSequence.
     */
    private static MethodType siteType17() {
        final Class[] ptypes = new Class[2];
        ptypes[0] = String.class;
        ptypes[1] = CharSequence.class;
        return MethodType.methodType(Boolean.TYPE, ptypes);
    }

    /**
     * Cell 25: the material's name string tested by cell 24.
     */
    private static String getMaterialName(final XMaterial xMaterial) {
        final Linkage linkage = Linkage.cells.get(25);
        Linkage v25 = null;
        if (linkage == null) {
            try {
                v25 = Linkage.keep(25, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError linkageError) {
                v25 = Linkage.keep(25, null, linkageError);
            }
        }
        else {
            v25 = linkage;
        }
        try {
            return (String)((CallSite)v25.get()).getTarget().invokeExact(xMaterial);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (XMaterial)String, used only by cell 25.
     */
    private static MethodType siteType18() {
        final Class[] ptypes = new Class[1];
        ptypes[0] = XMaterial.class;
        return MethodType.methodType(String.class, ptypes);
    }

    /**
     * Cell 26: the first of four materials left out of onItem's pool; its result is compared by
     * identity.
     */
    private static XMaterial getExcludedMaterial1() {
        final Linkage linkage = Linkage.cells.get(26);
        Linkage v26 = null;
        if (linkage == null) {
            try {
                v26 = Linkage.keep(26, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            } catch (LinkageError linkageError) {
                v26 = Linkage.keep(26, null, linkageError);
            }
        }
        else {
            v26 = linkage;
        }
        try {
            return (XMaterial)((CallSite)v26.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * ()XMaterial, shared by cells 26 to 29.
     */
    private static MethodType siteType19() {
        final Class[] ptypes = new Class[0];
        return MethodType.methodType(XMaterial.class, ptypes);
    }

    /**
     * Cell 27: the second excluded material; it is fetched again for each candidate the earlier
     * checks let through.
     */
    private static XMaterial getExcludedMaterial2() {
        final Linkage linkage = Linkage.cells.get(27);
        Linkage v27 = null;
        if (linkage == null) {
            try {
                v27 = Linkage.keep(27, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            } catch (LinkageError linkageError) {
                v27 = Linkage.keep(27, null, linkageError);
            }
        }
        else {
            v27 = linkage;
        }
        try {
            return (XMaterial)((CallSite)v27.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 28: the third excluded material, compared with == like the others.
     */
    private static XMaterial getExcludedMaterial3() {
        final Linkage linkage = Linkage.cells.get(28);
        Linkage v28 = null;
        if (linkage == null) {
            try {
                v28 = Linkage.keep(28, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            } catch (LinkageError linkageError) {
                v28 = Linkage.keep(28, null, linkageError);
            }
        }
        else {
            v28 = linkage;
        }
        try {
            return (XMaterial)((CallSite)v28.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 29: the last exclusion; a material that clears it reaches the add at cell 30.
     */
    private static XMaterial getExcludedMaterial4() {
        final Linkage linkage = Linkage.cells.get(29);
        Linkage v29 = null;
        if (linkage == null) {
            try {
                v29 = Linkage.keep(29, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            } catch (LinkageError linkageError) {
                v29 = Linkage.keep(29, null, linkageError);
            }
        }
        else {
            v29 = linkage;
        }
        try {
            return (XMaterial)((CallSite)v29.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 30: adds a material to onItem's pool; onItem ignores the returned boolean.
     */
    private static boolean addToList(final List list, final Object o) {
        final Linkage linkage = Linkage.cells.get(30);
        Linkage v30 = null;
        if (linkage == null) {
            try {
                v30 = Linkage.keep(30, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            } catch (LinkageError linkageError) {
                v30 = Linkage.keep(30, null, linkageError);
            }
        }
        else {
            v30 = linkage;
        }
        try {
            return (boolean)((CallSite)v30.get()).getTarget().invokeExact(list, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (List, Object)boolean, shared by cells 30, 81 and 122.
     */
    private static MethodType siteType20() {
        final Class[] ptypes = new Class[2];
        ptypes[0] = List.class;
        ptypes[1] = Object.class;
        return MethodType.methodType(Boolean.TYPE, ptypes);
    }

    /**
     * Cell 31: picks one element of onItem's pool; onItem casts the Object result to XMaterial.
     */
    private static Object pickRandom(final List list) {
        final Linkage linkage = Linkage.cells.get(31);
        Linkage v31 = null;
        if (linkage == null) {
            try {
                v31 = Linkage.keep(31, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()), null);
            } catch (LinkageError linkageError) {
                v31 = Linkage.keep(31, null, linkageError);
            }
        }
        else {
            v31 = linkage;
        }
        try {
            return (Object)((CallSite)v31.get()).getTarget().invokeExact(list);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (List)Object, shared by cells 31, 82 and 123.
     */
    private static MethodType siteType21() {
        final Class[] ptypes = new Class[1];
        ptypes[0] = List.class;
        return MethodType.methodType(Object.class, ptypes);
    }

    /**
     * Cell 32: decides whether the reply builder is still empty, which selects the first-name
     * lead-in.
     */
    private static boolean isEmpty(final String s) {
        final Linkage linkage = Linkage.cells.get(32);
        Linkage v32 = null;
        if (linkage == null) {
            try {
                v32 = Linkage.keep(32, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType22()), null);
            } catch (LinkageError linkageError) {
                v32 = Linkage.keep(32, null, linkageError);
            }
        }
        else {
            v32 = linkage;
        }
        try {
            return (boolean)((CallSite)v32.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (String)boolean, shared by cells 32, 83 and 124.
     */
    private static MethodType siteType22() {
        final Class[] ptypes = new Class[1];
        ptypes[0] = String.class;
        return MethodType.methodType(Boolean.TYPE, ptypes);
    }

    /**
     * Cell 33: snapshots the reply builder so cell 32 can test it.
     */
    private static String builderToString3(final StringBuilder sb) {
        final Linkage linkage = Linkage.cells.get(33);
        Linkage v33 = null;
        if (linkage == null) {
            try {
                v33 = Linkage.keep(33, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError linkageError) {
                v33 = Linkage.keep(33, null, linkageError);
            }
        }
        else {
            v33 = linkage;
        }
        try {
            return (String)((CallSite)v33.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 34: appends the first lead-in and name to the reply builder sb.
     */
    private static StringBuilder appendText5(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(34);
        Linkage v34 = null;
        if (linkage == null) {
            try {
                v34 = Linkage.keep(34, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v34 = Linkage.keep(34, null, linkageError);
            }
        }
        else {
            v34 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v34.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 35: turns the temporary first-name builder into the string that cell 34 appends.
     */
    private static String builderToString4(final StringBuilder sb) {
        final Linkage linkage = Linkage.cells.get(35);
        Linkage v35 = null;
        if (linkage == null) {
            try {
                v35 = Linkage.keep(35, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError linkageError) {
                v35 = Linkage.keep(35, null, linkageError);
            }
        }
        else {
            v35 = linkage;
        }
        try {
            return (String)((CallSite)v35.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 36: appends the drawn material's enum name after the first lead-in.
     */
    private static StringBuilder appendText6(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(36);
        Linkage v36 = null;
        if (linkage == null) {
            try {
                v36 = Linkage.keep(36, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v36 = Linkage.keep(36, null, linkageError);
            }
        }
        else {
            v36 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v36.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 37: puts strings[constants[4]] into the fresh temporary builder.
     */
    private static StringBuilder appendText7(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(37);
        Linkage v37 = null;
        if (linkage == null) {
            try {
                v37 = Linkage.keep(37, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v37 = Linkage.keep(37, null, linkageError);
            }
        }
        else {
            v37 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v37.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 38: the drawn material's name for the first entry; the XMaterial is passed as an Enum.
     */
    private static String getEnumName(final Enum enum1) {
        final Linkage linkage = Linkage.cells.get(38);
        Linkage v38 = null;
        if (linkage == null) {
            try {
                v38 = Linkage.keep(38, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType23()), null);
            } catch (LinkageError linkageError) {
                v38 = Linkage.keep(38, null, linkageError);
            }
        }
        else {
            v38 = linkage;
        }
        try {
            return (String)((CallSite)v38.get()).getTarget().invokeExact(enum1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Enum)String, shared by cells 38, 43, 89, 94, 130 and 135.
     */
    private static MethodType siteType23() {
        final Class[] ptypes = new Class[1];
        ptypes[0] = Enum.class;
        return MethodType.methodType(String.class, ptypes);
    }

    /**
     * Cell 39: appends a later lead-in and name to sb once it is no longer empty.
     */
    private static StringBuilder appendText8(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(39);
        Linkage v39 = null;
        if (linkage == null) {
            try {
                v39 = Linkage.keep(39, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v39 = Linkage.keep(39, null, linkageError);
            }
        }
        else {
            v39 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v39.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 40: builds the later-entry piece that cell 39 appends.
     */
    private static String builderToString5(final StringBuilder sb) {
        final Linkage linkage = Linkage.cells.get(40);
        Linkage v40 = null;
        if (linkage == null) {
            try {
                v40 = Linkage.keep(40, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError linkageError) {
                v40 = Linkage.keep(40, null, linkageError);
            }
        }
        else {
            v40 = linkage;
        }
        try {
            return (String)((CallSite)v40.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 41: adds the enum name after strings[constants[5]].
     */
    private static StringBuilder appendText9(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(41);
        Linkage v41 = null;
        if (linkage == null) {
            try {
                v41 = Linkage.keep(41, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v41 = Linkage.keep(41, null, linkageError);
            }
        }
        else {
            v41 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v41.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 42: starts the later-entry piece with strings[constants[5]].
     */
    private static StringBuilder appendText10(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(42);
        Linkage v42 = null;
        if (linkage == null) {
            try {
                v42 = Linkage.keep(42, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v42 = Linkage.keep(42, null, linkageError);
            }
        }
        else {
            v42 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v42.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 43: the name for every entry after the first in onItem.
     */
    private static String getEnumName2(final Enum enum1) {
        final Linkage linkage = Linkage.cells.get(43);
        Linkage v43 = null;
        if (linkage == null) {
            try {
                v43 = Linkage.keep(43, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType23()), null);
            } catch (LinkageError linkageError) {
                v43 = Linkage.keep(43, null, linkageError);
            }
        }
        else {
            v43 = linkage;
        }
        try {
            return (String)((CallSite)v43.get()).getTarget().invokeExact(enum1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 44: puts the drawn material with its new empty ArrayList into the map; the previous
     * value it returns is ignored.
     */
    private static Object mapPut(final HashMap hashMap, final Object o, final Object o2) {
        final Linkage linkage = Linkage.cells.get(44);
        Linkage v44 = null;
        if (linkage == null) {
            try {
                v44 = Linkage.keep(44, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType24()), null);
            } catch (LinkageError linkageError) {
                v44 = Linkage.keep(44, null, linkageError);
            }
        }
        else {
            v44 = linkage;
        }
        try {
            return (Object)((CallSite)v44.get()).getTarget().invokeExact(hashMap, o, o2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (HashMap, Object, Object)Object, shared by cells 44, 95 and 136.
     */
    private static MethodType siteType24() {
        final Class[] ptypes = new Class[3];
        ptypes[0] = HashMap.class;
        ptypes[1] = Object.class;
        ptypes[2] = Object.class;
        return MethodType.methodType(Object.class, ptypes);
    }

    /**
     * Cell 45: fetches the HashMap again on every draw, not once per command.
     */
    private static HashMap getCards2(final BingoGame bingoGame) {
        final Linkage linkage = Linkage.cells.get(45);
        Linkage v45 = null;
        if (linkage == null) {
            try {
                v45 = Linkage.keep(45, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError linkageError) {
                v45 = Linkage.keep(45, null, linkageError);
            }
        }
        else {
            v45 = linkage;
        }
        try {
            return (HashMap)((CallSite)v45.get()).getTarget().invokeExact(bingoGame);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 46: the BingoGame for each put in onItem's loop.
     */
    private static BingoGame getBingoGame2() {
        final Linkage linkage = Linkage.cells.get(46);
        Linkage v46 = null;
        if (linkage == null) {
            try {
                v46 = Linkage.keep(46, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            } catch (LinkageError linkageError) {
                v46 = Linkage.keep(46, null, linkageError);
            }
        }
        else {
            v46 = linkage;
        }
        try {
            return (BingoGame)((CallSite)v46.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 47: sends onItem's final list of names.
     */
    private static void sendMessage3(final APIPlayer apiPlayer, final String s) {
        final Linkage linkage = Linkage.cells.get(47);
        Linkage v47 = null;
        if (linkage == null) {
            try {
                v47 = Linkage.keep(47, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError linkageError) {
                v47 = Linkage.keep(47, null, linkageError);
            }
        }
        else {
            v47 = linkage;
        }
        try {
            ((CallSite)v47.get()).getTarget().invokeExact(apiPlayer, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 48: turns the finished reply builder into the text for cell 47.
     */
    private static String builderToString6(final StringBuilder sb) {
        final Linkage linkage = Linkage.cells.get(48);
        Linkage v48 = null;
        if (linkage == null) {
            try {
                v48 = Linkage.keep(48, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError linkageError) {
                v48 = Linkage.keep(48, null, linkageError);
            }
        }
        else {
            v48 = linkage;
        }
        try {
            return (String)((CallSite)v48.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 49: onEntity's player lookup, linked separately from cell 0.
     */
    private static APIPlayer getApiPlayer2(final CloudBasedCore cloudBasedCore, final Object o) {
        final Linkage linkage = Linkage.cells.get(49);
        Linkage v49 = null;
        if (linkage == null) {
            try {
                v49 = Linkage.keep(49, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            } catch (LinkageError linkageError) {
                v49 = Linkage.keep(49, null, linkageError);
            }
        }
        else {
            v49 = linkage;
        }
        try {
            return (APIPlayer)((CallSite)v49.get()).getTarget().invokeExact(cloudBasedCore, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 50: the CloudBasedCore for onEntity's player lookup.
     */
    private static CloudBasedCore getCore2() {
        final Linkage linkage = Linkage.cells.get(50);
        Linkage v50 = null;
        if (linkage == null) {
            try {
                v50 = Linkage.keep(50, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError linkageError) {
                v50 = Linkage.keep(50, null, linkageError);
            }
        }
        else {
            v50 = linkage;
        }
        try {
            return (CloudBasedCore)((CallSite)v50.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 51: onEntity's first gate; a true result ends the command.
     */
    private static boolean isInBingo2(final APIPlayer apiPlayer) {
        final Linkage linkage = Linkage.cells.get(51);
        Linkage v51 = null;
        if (linkage == null) {
            try {
                v51 = Linkage.keep(51, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError linkageError) {
                v51 = Linkage.keep(51, null, linkageError);
            }
        }
        else {
            v51 = linkage;
        }
        try {
            return (boolean)((CallSite)v51.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 52: the message onEntity sends when cell 51 returns true.
     */
    private static void sendAlreadyInGame2(final APIPlayer apiPlayer) {
        final Linkage linkage = Linkage.cells.get(52);
        Linkage v52 = null;
        if (linkage == null) {
            try {
                v52 = Linkage.keep(52, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError linkageError) {
                v52 = Linkage.keep(52, null, linkageError);
            }
        }
        else {
            v52 = linkage;
        }
        try {
            ((CallSite)v52.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 53: onEntity's second gate, evaluated with the PrivateServer from cell 54.
     */
    private static boolean isAllowed2(final PrivateServer privateServer, final APIPlayer apiPlayer) {
        final Linkage linkage = Linkage.cells.get(53);
        Linkage v53 = null;
        if (linkage == null) {
            try {
                v53 = Linkage.keep(53, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError linkageError) {
                v53 = Linkage.keep(53, null, linkageError);
            }
        }
        else {
            v53 = linkage;
        }
        try {
            return (boolean)((CallSite)v53.get()).getTarget().invokeExact(privateServer, apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 54: derives that PrivateServer from the PrivateServerGame of cell 55.
     */
    private static PrivateServer getPrivateServer2(final PrivateServerGame privateServerGame) {
        final Linkage linkage = Linkage.cells.get(54);
        Linkage v54 = null;
        if (linkage == null) {
            try {
                v54 = Linkage.keep(54, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError linkageError) {
                v54 = Linkage.keep(54, null, linkageError);
            }
        }
        else {
            v54 = linkage;
        }
        try {
            return (PrivateServer)((CallSite)v54.get()).getTarget().invokeExact(privateServerGame);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 55: the PrivateServerGame for onEntity's second gate.
     */
    private static PrivateServerGame getGame2() {
        final Linkage linkage = Linkage.cells.get(55);
        Linkage v55 = null;
        if (linkage == null) {
            try {
                v55 = Linkage.keep(55, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError linkageError) {
                v55 = Linkage.keep(55, null, linkageError);
            }
        }
        else {
            v55 = linkage;
        }
        try {
            return (PrivateServerGame)((CallSite)v55.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 56: onEntity's reply when the cell 53 check is false.
     */
    private static void sendNoPermission2(final APIPlayer apiPlayer) {
        final Linkage linkage = Linkage.cells.get(56);
        Linkage v56 = null;
        if (linkage == null) {
            try {
                v56 = Linkage.keep(56, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError linkageError) {
                v56 = Linkage.keep(56, null, linkageError);
            }
        }
        else {
            v56 = linkage;
        }
        try {
            ((CallSite)v56.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 57: sends onEntity's over-limit text, after which the method returns.
     */
    private static void sendMessage4(final APIPlayer apiPlayer, final String s) {
        final Linkage linkage = Linkage.cells.get(57);
        Linkage v57 = null;
        if (linkage == null) {
            try {
                v57 = Linkage.keep(57, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError linkageError) {
                v57 = Linkage.keep(57, null, linkageError);
            }
        }
        else {
            v57 = linkage;
        }
        try {
            ((CallSite)v57.get()).getTarget().invokeExact(apiPlayer, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 58: builds that over-limit text.
     */
    private static String builderToString7(final StringBuilder sb) {
        final Linkage linkage = Linkage.cells.get(58);
        Linkage v58 = null;
        if (linkage == null) {
            try {
                v58 = Linkage.keep(58, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError linkageError) {
                v58 = Linkage.keep(58, null, linkageError);
            }
        }
        else {
            v58 = linkage;
        }
        try {
            return (String)((CallSite)v58.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 59: adds strings[constants[6]] after the player's string.
     */
    private static StringBuilder appendText11(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(59);
        Linkage v59 = null;
        if (linkage == null) {
            try {
                v59 = Linkage.keep(59, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v59 = Linkage.keep(59, null, linkageError);
            }
        }
        else {
            v59 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v59.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 60: puts the player's string into the over-limit builder first.
     */
    private static StringBuilder appendText12(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(60);
        Linkage v60 = null;
        if (linkage == null) {
            try {
                v60 = Linkage.keep(60, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v60 = Linkage.keep(60, null, linkageError);
            }
        }
        else {
            v60 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v60.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 61: the player's string for onEntity's over-limit text.
     */
    private static String getPlayerName3(final APIPlayer apiPlayer) {
        final Linkage linkage = Linkage.cells.get(61);
        Linkage v61 = null;
        if (linkage == null) {
            try {
                v61 = Linkage.keep(61, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError linkageError) {
                v61 = Linkage.keep(61, null, linkageError);
            }
        }
        else {
            v61 = linkage;
        }
        try {
            return (String)((CallSite)v61.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 62: sends onEntity's confirmation before the pool is built.
     */
    private static void sendMessage5(final APIPlayer apiPlayer, final String s) {
        final Linkage linkage = Linkage.cells.get(62);
        Linkage v62 = null;
        if (linkage == null) {
            try {
                v62 = Linkage.keep(62, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError linkageError) {
                v62 = Linkage.keep(62, null, linkageError);
            }
        }
        else {
            v62 = linkage;
        }
        try {
            ((CallSite)v62.get()).getTarget().invokeExact(apiPlayer, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 63: builds the confirmation text for cell 62.
     */
    private static String builderToString8(final StringBuilder sb) {
        final Linkage linkage = Linkage.cells.get(63);
        Linkage v63 = null;
        if (linkage == null) {
            try {
                v63 = Linkage.keep(63, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError linkageError) {
                v63 = Linkage.keep(63, null, linkageError);
            }
        }
        else {
            v63 = linkage;
        }
        try {
            return (String)((CallSite)v63.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 64: adds strings[constants[7]] to the confirmation.
     */
    private static StringBuilder appendText13(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(64);
        Linkage v64 = null;
        if (linkage == null) {
            try {
                v64 = Linkage.keep(64, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v64 = Linkage.keep(64, null, linkageError);
            }
        }
        else {
            v64 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v64.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 65: starts the confirmation with the player's string.
     */
    private static StringBuilder appendText14(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(65);
        Linkage v65 = null;
        if (linkage == null) {
            try {
                v65 = Linkage.keep(65, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v65 = Linkage.keep(65, null, linkageError);
            }
        }
        else {
            v65 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v65.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 66: the player's string for onEntity's confirmation.
     */
    private static String getPlayerName4(final APIPlayer apiPlayer) {
        final Linkage linkage = Linkage.cells.get(66);
        Linkage v66 = null;
        if (linkage == null) {
            try {
                v66 = Linkage.keep(66, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError linkageError) {
                v66 = Linkage.keep(66, null, linkageError);
            }
        }
        else {
            v66 = linkage;
        }
        try {
            return (String)((CallSite)v66.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 67: receives onEntity's HashMap before the pool is built or any key is put.
     */
    private static void initCards2(final HashMap hashMap) {
        final Linkage linkage = Linkage.cells.get(67);
        Linkage v67 = null;
        if (linkage == null) {
            try {
                v67 = Linkage.keep(67, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
            } catch (LinkageError linkageError) {
                v67 = Linkage.keep(67, null, linkageError);
            }
        }
        else {
            v67 = linkage;
        }
        try {
            ((CallSite)v67.get()).getTarget().invokeExact(hashMap);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 68: the HashMap that cell 67 receives, taken from the BingoGame of cell 69.
     */
    private static HashMap getCards3(final BingoGame bingoGame) {
        final Linkage linkage = Linkage.cells.get(68);
        Linkage v68 = null;
        if (linkage == null) {
            try {
                v68 = Linkage.keep(68, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError linkageError) {
                v68 = Linkage.keep(68, null, linkageError);
            }
        }
        else {
            v68 = linkage;
        }
        try {
            return (HashMap)((CallSite)v68.get()).getTarget().invokeExact(bingoGame);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 69: the BingoGame for onEntity's map call before drawing.
     */
    private static BingoGame getBingoGame3() {
        final Linkage linkage = Linkage.cells.get(69);
        Linkage v69 = null;
        if (linkage == null) {
            try {
                v69 = Linkage.keep(69, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            } catch (LinkageError linkageError) {
                v69 = Linkage.keep(69, null, linkageError);
            }
        }
        else {
            v69 = linkage;
        }
        try {
            return (BingoGame)((CallSite)v69.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 70: the array of every EntityType that onEntity screens.
     */
    private static EntityType[] getEntityTypes() {
        final Linkage linkage = Linkage.cells.get(70);
        Linkage v70 = null;
        if (linkage == null) {
            try {
                v70 = Linkage.keep(70, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType25()), null);
            } catch (LinkageError linkageError) {
                v70 = Linkage.keep(70, null, linkageError);
            }
        }
        else {
            v70 = linkage;
        }
        try {
            return (EntityType[])((CallSite)v70.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * ()EntityType[], used only by cell 70.
     */
    private static MethodType siteType25() {
        final Class[] ptypes = new Class[0];
        return MethodType.methodType(EntityType[].class, ptypes);
    }

    /**
     * Cell 71: the first name filter; a true result skips the type.
     */
    private static boolean containsText2(final String s, final CharSequence charSequence) {
        final Linkage linkage = Linkage.cells.get(71);
        Linkage v71 = null;
        if (linkage == null) {
            try {
                v71 = Linkage.keep(71, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            } catch (LinkageError linkageError) {
                v71 = Linkage.keep(71, null, linkageError);
            }
        }
        else {
            v71 = linkage;
        }
        try {
            return (boolean)((CallSite)v71.get()).getTarget().invokeExact(s, charSequence);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 72: the type's name string tested by cell 71.
     */
    private static String getEntityName(final EntityType entityType) {
        final Linkage linkage = Linkage.cells.get(72);
        Linkage v72 = null;
        if (linkage == null) {
            try {
                v72 = Linkage.keep(72, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType26()), null);
            } catch (LinkageError linkageError) {
                v72 = Linkage.keep(72, null, linkageError);
            }
        }
        else {
            v72 = linkage;
        }
        try {
            return (String)((CallSite)v72.get()).getTarget().invokeExact(entityType);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (EntityType)String, shared by cells 72, 74 and 80.
     */
    private static MethodType siteType26() {
        final Class[] ptypes = new Class[1];
        ptypes[0] = EntityType.class;
        return MethodType.methodType(String.class, ptypes);
    }

    /**
     * Cell 73: the second name filter, checked only when the first one did not match.
     */
    private static boolean containsText3(final String s, final CharSequence charSequence) {
        final Linkage linkage = Linkage.cells.get(73);
        Linkage v73 = null;
        if (linkage == null) {
            try {
                v73 = Linkage.keep(73, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            } catch (LinkageError linkageError) {
                v73 = Linkage.keep(73, null, linkageError);
            }
        }
        else {
            v73 = linkage;
        }
        try {
            return (boolean)((CallSite)v73.get()).getTarget().invokeExact(s, charSequence);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 74: the name string tested by cell 73, fetched again rather than reused from cell 72.
     */
    private static String getEntityName2(final EntityType entityType) {
        final Linkage linkage = Linkage.cells.get(74);
        Linkage v74 = null;
        if (linkage == null) {
            try {
                v74 = Linkage.keep(74, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType26()), null);
            } catch (LinkageError linkageError) {
                v74 = Linkage.keep(74, null, linkageError);
            }
        }
        else {
            v74 = linkage;
        }
        try {
            return (String)((CallSite)v74.get()).getTarget().invokeExact(entityType);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 75: builds the ItemStack from the ItemBuilder. onEntity discards the result and relies
     * only on whether this throws.
     */
    private static ItemStack buildItem(final ItemBuilder itemBuilder) {
        final Linkage linkage = Linkage.cells.get(75);
        Linkage v75 = null;
        if (linkage == null) {
            try {
                v75 = Linkage.keep(75, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType27()), null);
            } catch (LinkageError linkageError) {
                v75 = Linkage.keep(75, null, linkageError);
            }
        }
        else {
            v75 = linkage;
        }
        try {
            return (ItemStack)((CallSite)v75.get()).getTarget().invokeExact(itemBuilder);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (ItemBuilder)ItemStack, used only by cell 75.
     */
    private static MethodType siteType27() {
        final Class[] ptypes = new Class[1];
        ptypes[0] = ItemBuilder.class;
        return MethodType.methodType(ItemStack.class, ptypes);
    }

    /**
     * Cell 76: resolves an XMaterial from the suffixed name string; its result goes straight into
     * the ItemBuilder constructor.
     */
    private static XMaterial getMaterialFromString(final String s) {
        final Linkage linkage = Linkage.cells.get(76);
        Linkage v76 = null;
        if (linkage == null) {
            try {
                v76 = Linkage.keep(76, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType28()), null);
            } catch (LinkageError linkageError) {
                v76 = Linkage.keep(76, null, linkageError);
            }
        }
        else {
            v76 = linkage;
        }
        try {
            return (XMaterial)((CallSite)v76.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (String)XMaterial, used only by cell 76.
     */
    private static MethodType siteType28() {
        final Class[] ptypes = new Class[1];
        ptypes[0] = String.class;
        return MethodType.methodType(XMaterial.class, ptypes);
    }

    /**
     * Cell 77: turns the name-plus-suffix builder into the string for cell 76.
     */
    private static String builderToString9(final StringBuilder sb) {
        final Linkage linkage = Linkage.cells.get(77);
        Linkage v77 = null;
        if (linkage == null) {
            try {
                v77 = Linkage.keep(77, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError linkageError) {
                v77 = Linkage.keep(77, null, linkageError);
            }
        }
        else {
            v77 = linkage;
        }
        try {
            return (String)((CallSite)v77.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 78: appends strings[constants[0]] after the type's name.
     */
    private static StringBuilder appendText15(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(78);
        Linkage v78 = null;
        if (linkage == null) {
            try {
                v78 = Linkage.keep(78, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v78 = Linkage.keep(78, null, linkageError);
            }
        }
        else {
            v78 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v78.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 79: puts the type's name into the fresh builder first.
     */
    private static StringBuilder appendText16(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(79);
        Linkage v79 = null;
        if (linkage == null) {
            try {
                v79 = Linkage.keep(79, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v79 = Linkage.keep(79, null, linkageError);
            }
        }
        else {
            v79 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v79.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 80: the name string that the material lookup starts from.
     */
    private static String getEntityName3(final EntityType entityType) {
        final Linkage linkage = Linkage.cells.get(80);
        Linkage v80 = null;
        if (linkage == null) {
            try {
                v80 = Linkage.keep(80, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType26()), null);
            } catch (LinkageError linkageError) {
                v80 = Linkage.keep(80, null, linkageError);
            }
        }
        else {
            v80 = linkage;
        }
        try {
            return (String)((CallSite)v80.get()).getTarget().invokeExact(entityType);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 81: adds a type that survived the build; reached only when cell 75 returned normally.
     */
    private static boolean addToList2(final List list, final Object o) {
        final Linkage linkage = Linkage.cells.get(81);
        Linkage v81 = null;
        if (linkage == null) {
            try {
                v81 = Linkage.keep(81, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            } catch (LinkageError linkageError) {
                v81 = Linkage.keep(81, null, linkageError);
            }
        }
        else {
            v81 = linkage;
        }
        try {
            return (boolean)((CallSite)v81.get()).getTarget().invokeExact(list, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 82: picks one EntityType from onEntity's pool, returned as Object.
     */
    private static Object pickRandom2(final List list) {
        final Linkage linkage = Linkage.cells.get(82);
        Linkage v82 = null;
        if (linkage == null) {
            try {
                v82 = Linkage.keep(82, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()), null);
            } catch (LinkageError linkageError) {
                v82 = Linkage.keep(82, null, linkageError);
            }
        }
        else {
            v82 = linkage;
        }
        try {
            return (Object)((CallSite)v82.get()).getTarget().invokeExact(list);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 83: tests whether onEntity's reply builder is still empty.
     */
    private static boolean isEmpty2(final String s) {
        final Linkage linkage = Linkage.cells.get(83);
        Linkage v83 = null;
        if (linkage == null) {
            try {
                v83 = Linkage.keep(83, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType22()), null);
            } catch (LinkageError linkageError) {
                v83 = Linkage.keep(83, null, linkageError);
            }
        }
        else {
            v83 = linkage;
        }
        try {
            return (boolean)((CallSite)v83.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 84: snapshots onEntity's reply builder for cell 83.
     */
    private static String builderToString10(final StringBuilder sb) {
        final Linkage linkage = Linkage.cells.get(84);
        Linkage v84 = null;
        if (linkage == null) {
            try {
                v84 = Linkage.keep(84, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError linkageError) {
                v84 = Linkage.keep(84, null, linkageError);
            }
        }
        else {
            v84 = linkage;
        }
        try {
            return (String)((CallSite)v84.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 85: appends the first lead-in and name to onEntity's reply.
     */
    private static StringBuilder appendText17(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(85);
        Linkage v85 = null;
        if (linkage == null) {
            try {
                v85 = Linkage.keep(85, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v85 = Linkage.keep(85, null, linkageError);
            }
        }
        else {
            v85 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v85.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 86: builds the first-entry piece for cell 85.
     */
    private static String builderToString11(final StringBuilder sb) {
        final Linkage linkage = Linkage.cells.get(86);
        Linkage v86 = null;
        if (linkage == null) {
            try {
                v86 = Linkage.keep(86, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError linkageError) {
                v86 = Linkage.keep(86, null, linkageError);
            }
        }
        else {
            v86 = linkage;
        }
        try {
            return (String)((CallSite)v86.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 87: adds the drawn type's enum name after strings[constants[10]].
     */
    private static StringBuilder appendText18(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(87);
        Linkage v87 = null;
        if (linkage == null) {
            try {
                v87 = Linkage.keep(87, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v87 = Linkage.keep(87, null, linkageError);
            }
        }
        else {
            v87 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v87.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 88: starts the first-entry piece with strings[constants[10]].
     */
    private static StringBuilder appendText19(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(88);
        Linkage v88 = null;
        if (linkage == null) {
            try {
                v88 = Linkage.keep(88, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v88 = Linkage.keep(88, null, linkageError);
            }
        }
        else {
            v88 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v88.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 89: the enum name of the first drawn type.
     */
    private static String getEnumName3(final Enum enum1) {
        final Linkage linkage = Linkage.cells.get(89);
        Linkage v89 = null;
        if (linkage == null) {
            try {
                v89 = Linkage.keep(89, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType23()), null);
            } catch (LinkageError linkageError) {
                v89 = Linkage.keep(89, null, linkageError);
            }
        }
        else {
            v89 = linkage;
        }
        try {
            return (String)((CallSite)v89.get()).getTarget().invokeExact(enum1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 90: appends each later entry to onEntity's reply.
     */
    private static StringBuilder appendText20(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(90);
        Linkage v90 = null;
        if (linkage == null) {
            try {
                v90 = Linkage.keep(90, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v90 = Linkage.keep(90, null, linkageError);
            }
        }
        else {
            v90 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v90.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 91: builds a later-entry piece for cell 90.
     */
    private static String builderToString12(final StringBuilder sb) {
        final Linkage linkage = Linkage.cells.get(91);
        Linkage v91 = null;
        if (linkage == null) {
            try {
                v91 = Linkage.keep(91, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError linkageError) {
                v91 = Linkage.keep(91, null, linkageError);
            }
        }
        else {
            v91 = linkage;
        }
        try {
            return (String)((CallSite)v91.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 92: adds the enum name after strings[constants[11]].
     */
    private static StringBuilder appendText21(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(92);
        Linkage v92 = null;
        if (linkage == null) {
            try {
                v92 = Linkage.keep(92, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v92 = Linkage.keep(92, null, linkageError);
            }
        }
        else {
            v92 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v92.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 93: starts a later-entry piece with strings[constants[11]].
     */
    private static StringBuilder appendText22(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(93);
        Linkage v93 = null;
        if (linkage == null) {
            try {
                v93 = Linkage.keep(93, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v93 = Linkage.keep(93, null, linkageError);
            }
        }
        else {
            v93 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v93.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 94: the enum name for each draw after the first.
     */
    private static String getEnumName4(final Enum enum1) {
        final Linkage linkage = Linkage.cells.get(94);
        Linkage v94 = null;
        if (linkage == null) {
            try {
                v94 = Linkage.keep(94, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType23()), null);
            } catch (LinkageError linkageError) {
                v94 = Linkage.keep(94, null, linkageError);
            }
        }
        else {
            v94 = linkage;
        }
        try {
            return (String)((CallSite)v94.get()).getTarget().invokeExact(enum1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 95: puts the drawn EntityType and a new empty ArrayList into the map; the returned
     * value is ignored.
     */
    private static Object mapPut2(final HashMap hashMap, final Object o, final Object o2) {
        final Linkage linkage = Linkage.cells.get(95);
        Linkage v95 = null;
        if (linkage == null) {
            try {
                v95 = Linkage.keep(95, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType24()), null);
            } catch (LinkageError linkageError) {
                v95 = Linkage.keep(95, null, linkageError);
            }
        }
        else {
            v95 = linkage;
        }
        try {
            return (Object)((CallSite)v95.get()).getTarget().invokeExact(hashMap, o, o2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 96: fetches the map again on each of onEntity's draws.
     */
    private static HashMap getCards4(final BingoGame bingoGame) {
        final Linkage linkage = Linkage.cells.get(96);
        Linkage v96 = null;
        if (linkage == null) {
            try {
                v96 = Linkage.keep(96, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError linkageError) {
                v96 = Linkage.keep(96, null, linkageError);
            }
        }
        else {
            v96 = linkage;
        }
        try {
            return (HashMap)((CallSite)v96.get()).getTarget().invokeExact(bingoGame);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 97: the BingoGame for each put in onEntity's loop.
     */
    private static BingoGame getBingoGame4() {
        final Linkage linkage = Linkage.cells.get(97);
        Linkage v97 = null;
        if (linkage == null) {
            try {
                v97 = Linkage.keep(97, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            } catch (LinkageError linkageError) {
                v97 = Linkage.keep(97, null, linkageError);
            }
        }
        else {
            v97 = linkage;
        }
        try {
            return (BingoGame)((CallSite)v97.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 98: sends onEntity's finished list of names.
     */
    private static void sendMessage6(final APIPlayer apiPlayer, final String s) {
        final Linkage linkage = Linkage.cells.get(98);
        Linkage v98 = null;
        if (linkage == null) {
            try {
                v98 = Linkage.keep(98, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError linkageError) {
                v98 = Linkage.keep(98, null, linkageError);
            }
        }
        else {
            v98 = linkage;
        }
        try {
            ((CallSite)v98.get()).getTarget().invokeExact(apiPlayer, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 99: turns onEntity's reply builder into the text for cell 98.
     */
    private static String builderToString13(final StringBuilder sb) {
        final Linkage linkage = Linkage.cells.get(99);
        Linkage v99 = null;
        if (linkage == null) {
            try {
                v99 = Linkage.keep(99, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError linkageError) {
                v99 = Linkage.keep(99, null, linkageError);
            }
        }
        else {
            v99 = linkage;
        }
        try {
            return (String)((CallSite)v99.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 100: onBiome's player lookup from the sender.
     */
    private static APIPlayer getApiPlayer3(final CloudBasedCore cloudBasedCore, final Object o) {
        final Linkage linkage = Linkage.cells.get(100);
        Linkage v100 = null;
        if (linkage == null) {
            try {
                v100 = Linkage.keep(100, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            } catch (LinkageError linkageError) {
                v100 = Linkage.keep(100, null, linkageError);
            }
        }
        else {
            v100 = linkage;
        }
        try {
            return (APIPlayer)((CallSite)v100.get()).getTarget().invokeExact(cloudBasedCore, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 101: the CloudBasedCore that onBiome's lookup uses.
     */
    private static CloudBasedCore getCore3() {
        final Linkage linkage = Linkage.cells.get(101);
        Linkage v101 = null;
        if (linkage == null) {
            try {
                v101 = Linkage.keep(101, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError linkageError) {
                v101 = Linkage.keep(101, null, linkageError);
            }
        }
        else {
            v101 = linkage;
        }
        try {
            return (CloudBasedCore)((CallSite)v101.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 102: onBiome's first gate; a true result stops the command.
     */
    private static boolean isInBingo3(final APIPlayer apiPlayer) {
        final Linkage linkage = Linkage.cells.get(102);
        Linkage v102 = null;
        if (linkage == null) {
            try {
                v102 = Linkage.keep(102, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError linkageError) {
                v102 = Linkage.keep(102, null, linkageError);
            }
        }
        else {
            v102 = linkage;
        }
        try {
            return (boolean)((CallSite)v102.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 103: onBiome's message when cell 102 returns true.
     */
    private static void sendAlreadyInGame3(final APIPlayer apiPlayer) {
        final Linkage linkage = Linkage.cells.get(103);
        Linkage v103 = null;
        if (linkage == null) {
            try {
                v103 = Linkage.keep(103, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError linkageError) {
                v103 = Linkage.keep(103, null, linkageError);
            }
        }
        else {
            v103 = linkage;
        }
        try {
            ((CallSite)v103.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 104: onBiome's second gate.
     */
    private static boolean isAllowed3(final PrivateServer privateServer, final APIPlayer apiPlayer) {
        final Linkage linkage = Linkage.cells.get(104);
        Linkage v104 = null;
        if (linkage == null) {
            try {
                v104 = Linkage.keep(104, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError linkageError) {
                v104 = Linkage.keep(104, null, linkageError);
            }
        }
        else {
            v104 = linkage;
        }
        try {
            return (boolean)((CallSite)v104.get()).getTarget().invokeExact(privateServer, apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 105: the PrivateServer that cell 104 checks.
     */
    private static PrivateServer getPrivateServer3(final PrivateServerGame privateServerGame) {
        final Linkage linkage = Linkage.cells.get(105);
        Linkage v105 = null;
        if (linkage == null) {
            try {
                v105 = Linkage.keep(105, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError linkageError) {
                v105 = Linkage.keep(105, null, linkageError);
            }
        }
        else {
            v105 = linkage;
        }
        try {
            return (PrivateServer)((CallSite)v105.get()).getTarget().invokeExact(privateServerGame);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 106: the PrivateServerGame that cell 105 reads.
     */
    private static PrivateServerGame getGame3() {
        final Linkage linkage = Linkage.cells.get(106);
        Linkage v106 = null;
        if (linkage == null) {
            try {
                v106 = Linkage.keep(106, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError linkageError) {
                v106 = Linkage.keep(106, null, linkageError);
            }
        }
        else {
            v106 = linkage;
        }
        try {
            return (PrivateServerGame)((CallSite)v106.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 107: onBiome's reply when cell 104 returns false.
     */
    private static void sendNoPermission3(final APIPlayer apiPlayer) {
        final Linkage linkage = Linkage.cells.get(107);
        Linkage v107 = null;
        if (linkage == null) {
            try {
                v107 = Linkage.keep(107, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError linkageError) {
                v107 = Linkage.keep(107, null, linkageError);
            }
        }
        else {
            v107 = linkage;
        }
        try {
            ((CallSite)v107.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 108: sends onBiome's over-limit text.
     */
    private static void sendMessage7(final APIPlayer apiPlayer, final String s) {
        final Linkage linkage = Linkage.cells.get(108);
        Linkage v108 = null;
        if (linkage == null) {
            try {
                v108 = Linkage.keep(108, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError linkageError) {
                v108 = Linkage.keep(108, null, linkageError);
            }
        }
        else {
            v108 = linkage;
        }
        try {
            ((CallSite)v108.get()).getTarget().invokeExact(apiPlayer, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 109: builds that over-limit text.
     */
    private static String builderToString14(final StringBuilder sb) {
        final Linkage linkage = Linkage.cells.get(109);
        Linkage v109 = null;
        if (linkage == null) {
            try {
                v109 = Linkage.keep(109, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError linkageError) {
                v109 = Linkage.keep(109, null, linkageError);
            }
        }
        else {
            v109 = linkage;
        }
        try {
            return (String)((CallSite)v109.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 110: adds strings[constants[12]] after the player's string.
     */
    private static StringBuilder appendText23(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(110);
        Linkage v110 = null;
        if (linkage == null) {
            try {
                v110 = Linkage.keep(110, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v110 = Linkage.keep(110, null, linkageError);
            }
        }
        else {
            v110 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v110.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 111: starts the over-limit text with the player's string.
     */
    private static StringBuilder appendText24(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(111);
        Linkage v111 = null;
        if (linkage == null) {
            try {
                v111 = Linkage.keep(111, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v111 = Linkage.keep(111, null, linkageError);
            }
        }
        else {
            v111 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v111.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 112: the player's string for onBiome's over-limit text.
     */
    private static String getPlayerName5(final APIPlayer apiPlayer) {
        final Linkage linkage = Linkage.cells.get(112);
        Linkage v112 = null;
        if (linkage == null) {
            try {
                v112 = Linkage.keep(112, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError linkageError) {
                v112 = Linkage.keep(112, null, linkageError);
            }
        }
        else {
            v112 = linkage;
        }
        try {
            return (String)((CallSite)v112.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 113: sends onBiome's confirmation before the map call.
     */
    private static void sendMessage8(final APIPlayer apiPlayer, final String s) {
        final Linkage linkage = Linkage.cells.get(113);
        Linkage v113 = null;
        if (linkage == null) {
            try {
                v113 = Linkage.keep(113, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError linkageError) {
                v113 = Linkage.keep(113, null, linkageError);
            }
        }
        else {
            v113 = linkage;
        }
        try {
            ((CallSite)v113.get()).getTarget().invokeExact(apiPlayer, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 114: builds onBiome's confirmation text.
     */
    private static String builderToString15(final StringBuilder sb) {
        final Linkage linkage = Linkage.cells.get(114);
        Linkage v114 = null;
        if (linkage == null) {
            try {
                v114 = Linkage.keep(114, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError linkageError) {
                v114 = Linkage.keep(114, null, linkageError);
            }
        }
        else {
            v114 = linkage;
        }
        try {
            return (String)((CallSite)v114.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 115: adds strings[constants[13]] to the confirmation.
     */
    private static StringBuilder appendText25(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(115);
        Linkage v115 = null;
        if (linkage == null) {
            try {
                v115 = Linkage.keep(115, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v115 = Linkage.keep(115, null, linkageError);
            }
        }
        else {
            v115 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v115.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 116: puts the player's string into the confirmation builder first.
     */
    private static StringBuilder appendText26(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(116);
        Linkage v116 = null;
        if (linkage == null) {
            try {
                v116 = Linkage.keep(116, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v116 = Linkage.keep(116, null, linkageError);
            }
        }
        else {
            v116 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v116.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 117: the player's string for onBiome's confirmation.
     */
    private static String getPlayerName6(final APIPlayer apiPlayer) {
        final Linkage linkage = Linkage.cells.get(117);
        Linkage v117 = null;
        if (linkage == null) {
            try {
                v117 = Linkage.keep(117, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError linkageError) {
                v117 = Linkage.keep(117, null, linkageError);
            }
        }
        else {
            v117 = linkage;
        }
        try {
            return (String)((CallSite)v117.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 118: receives onBiome's HashMap before any biome is drawn.
     */
    private static void initCards3(final HashMap hashMap) {
        final Linkage linkage = Linkage.cells.get(118);
        Linkage v118 = null;
        if (linkage == null) {
            try {
                v118 = Linkage.keep(118, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
            } catch (LinkageError linkageError) {
                v118 = Linkage.keep(118, null, linkageError);
            }
        }
        else {
            v118 = linkage;
        }
        try {
            ((CallSite)v118.get()).getTarget().invokeExact(hashMap);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 119: the HashMap for cell 118, taken from the BingoGame of cell 120.
     */
    private static HashMap getCards5(final BingoGame bingoGame) {
        final Linkage linkage = Linkage.cells.get(119);
        Linkage v119 = null;
        if (linkage == null) {
            try {
                v119 = Linkage.keep(119, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError linkageError) {
                v119 = Linkage.keep(119, null, linkageError);
            }
        }
        else {
            v119 = linkage;
        }
        try {
            return (HashMap)((CallSite)v119.get()).getTarget().invokeExact(bingoGame);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 120: the BingoGame for onBiome's map call before drawing.
     */
    private static BingoGame getBingoGame5() {
        final Linkage linkage = Linkage.cells.get(120);
        Linkage v120 = null;
        if (linkage == null) {
            try {
                v120 = Linkage.keep(120, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            } catch (LinkageError linkageError) {
                v120 = Linkage.keep(120, null, linkageError);
            }
        }
        else {
            v120 = linkage;
        }
        try {
            return (BingoGame)((CallSite)v120.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 121: the Biome array whose every element enters onBiome's pool.
     */
    private static Biome[] getBiomes() {
        final Linkage linkage = Linkage.cells.get(121);
        Linkage v121 = null;
        if (linkage == null) {
            try {
                v121 = Linkage.keep(121, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType29()), null);
            } catch (LinkageError linkageError) {
                v121 = Linkage.keep(121, null, linkageError);
            }
        }
        else {
            v121 = linkage;
        }
        try {
            return (Biome[])((CallSite)v121.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * ()Biome[], used only by cell 121.
     */
    private static MethodType siteType29() {
        final Class[] ptypes = new Class[0];
        return MethodType.methodType(Biome[].class, ptypes);
    }

    /**
     * Cell 122: adds each Biome to the pool; the returned boolean is ignored.
     */
    private static boolean addToList3(final List list, final Object o) {
        final Linkage linkage = Linkage.cells.get(122);
        Linkage v122 = null;
        if (linkage == null) {
            try {
                v122 = Linkage.keep(122, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            } catch (LinkageError linkageError) {
                v122 = Linkage.keep(122, null, linkageError);
            }
        }
        else {
            v122 = linkage;
        }
        try {
            return (boolean)((CallSite)v122.get()).getTarget().invokeExact(list, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 123: picks one Biome from the pool, returned as Object.
     */
    private static Object pickRandom3(final List list) {
        final Linkage linkage = Linkage.cells.get(123);
        Linkage v123 = null;
        if (linkage == null) {
            try {
                v123 = Linkage.keep(123, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()), null);
            } catch (LinkageError linkageError) {
                v123 = Linkage.keep(123, null, linkageError);
            }
        }
        else {
            v123 = linkage;
        }
        try {
            return (Object)((CallSite)v123.get()).getTarget().invokeExact(list);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 124: tests whether onBiome's reply builder is still empty.
     */
    private static boolean isEmpty3(final String s) {
        final Linkage linkage = Linkage.cells.get(124);
        Linkage v124 = null;
        if (linkage == null) {
            try {
                v124 = Linkage.keep(124, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType22()), null);
            } catch (LinkageError linkageError) {
                v124 = Linkage.keep(124, null, linkageError);
            }
        }
        else {
            v124 = linkage;
        }
        try {
            return (boolean)((CallSite)v124.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 125: snapshots onBiome's reply builder for cell 124.
     */
    private static String builderToString16(final StringBuilder sb) {
        final Linkage linkage = Linkage.cells.get(125);
        Linkage v125 = null;
        if (linkage == null) {
            try {
                v125 = Linkage.keep(125, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError linkageError) {
                v125 = Linkage.keep(125, null, linkageError);
            }
        }
        else {
            v125 = linkage;
        }
        try {
            return (String)((CallSite)v125.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 126: appends the first lead-in and name to onBiome's reply.
     */
    private static StringBuilder appendText27(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(126);
        Linkage v126 = null;
        if (linkage == null) {
            try {
                v126 = Linkage.keep(126, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v126 = Linkage.keep(126, null, linkageError);
            }
        }
        else {
            v126 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v126.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 127: builds the first-entry piece for cell 126.
     */
    private static String builderToString17(final StringBuilder sb) {
        final Linkage linkage = Linkage.cells.get(127);
        Linkage v127 = null;
        if (linkage == null) {
            try {
                v127 = Linkage.keep(127, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError linkageError) {
                v127 = Linkage.keep(127, null, linkageError);
            }
        }
        else {
            v127 = linkage;
        }
        try {
            return (String)((CallSite)v127.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 128: adds the biome's enum name after strings[constants[14]].
     */
    private static StringBuilder appendText28(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(128);
        Linkage v128 = null;
        if (linkage == null) {
            try {
                v128 = Linkage.keep(128, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v128 = Linkage.keep(128, null, linkageError);
            }
        }
        else {
            v128 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v128.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 129: starts the first-entry piece with strings[constants[14]].
     */
    private static StringBuilder appendText29(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(129);
        Linkage v129 = null;
        if (linkage == null) {
            try {
                v129 = Linkage.keep(129, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v129 = Linkage.keep(129, null, linkageError);
            }
        }
        else {
            v129 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v129.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 130: the enum name of the first drawn biome.
     */
    private static String getEnumName5(final Enum enum1) {
        final Linkage linkage = Linkage.cells.get(130);
        Linkage v130 = null;
        if (linkage == null) {
            try {
                v130 = Linkage.keep(130, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType23()), null);
            } catch (LinkageError linkageError) {
                v130 = Linkage.keep(130, null, linkageError);
            }
        }
        else {
            v130 = linkage;
        }
        try {
            return (String)((CallSite)v130.get()).getTarget().invokeExact(enum1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 131: appends each later biome entry to the reply.
     */
    private static StringBuilder appendText30(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(131);
        Linkage v131 = null;
        if (linkage == null) {
            try {
                v131 = Linkage.keep(131, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v131 = Linkage.keep(131, null, linkageError);
            }
        }
        else {
            v131 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v131.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 132: builds a later-entry piece for cell 131.
     */
    private static String builderToString18(final StringBuilder sb) {
        final Linkage linkage = Linkage.cells.get(132);
        Linkage v132 = null;
        if (linkage == null) {
            try {
                v132 = Linkage.keep(132, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError linkageError) {
                v132 = Linkage.keep(132, null, linkageError);
            }
        }
        else {
            v132 = linkage;
        }
        try {
            return (String)((CallSite)v132.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 133: adds the enum name after strings[constants[15]].
     */
    private static StringBuilder appendText31(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(133);
        Linkage v133 = null;
        if (linkage == null) {
            try {
                v133 = Linkage.keep(133, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v133 = Linkage.keep(133, null, linkageError);
            }
        }
        else {
            v133 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v133.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 134: starts a later-entry piece with strings[constants[15]].
     */
    private static StringBuilder appendText32(final StringBuilder sb, final String s) {
        final Linkage linkage = Linkage.cells.get(134);
        Linkage v134 = null;
        if (linkage == null) {
            try {
                v134 = Linkage.keep(134, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError linkageError) {
                v134 = Linkage.keep(134, null, linkageError);
            }
        }
        else {
            v134 = linkage;
        }
        try {
            return (StringBuilder)((CallSite)v134.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 135: the enum name for each biome drawn after the first.
     */
    private static String getEnumName6(final Enum enum1) {
        final Linkage linkage = Linkage.cells.get(135);
        Linkage v135 = null;
        if (linkage == null) {
            try {
                v135 = Linkage.keep(135, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType23()), null);
            } catch (LinkageError linkageError) {
                v135 = Linkage.keep(135, null, linkageError);
            }
        }
        else {
            v135 = linkage;
        }
        try {
            return (String)((CallSite)v135.get()).getTarget().invokeExact(enum1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 136: puts the drawn Biome and a new empty ArrayList into the map; the returned value is
     * ignored.
     */
    private static Object mapPut3(final HashMap hashMap, final Object o, final Object o2) {
        final Linkage linkage = Linkage.cells.get(136);
        Linkage v136 = null;
        if (linkage == null) {
            try {
                v136 = Linkage.keep(136, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType24()), null);
            } catch (LinkageError linkageError) {
                v136 = Linkage.keep(136, null, linkageError);
            }
        }
        else {
            v136 = linkage;
        }
        try {
            return (Object)((CallSite)v136.get()).getTarget().invokeExact(hashMap, o, o2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 137: fetches the map again on each of onBiome's draws.
     */
    private static HashMap getCards6(final BingoGame bingoGame) {
        final Linkage linkage = Linkage.cells.get(137);
        Linkage v137 = null;
        if (linkage == null) {
            try {
                v137 = Linkage.keep(137, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError linkageError) {
                v137 = Linkage.keep(137, null, linkageError);
            }
        }
        else {
            v137 = linkage;
        }
        try {
            return (HashMap)((CallSite)v137.get()).getTarget().invokeExact(bingoGame);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 138: the BingoGame for each put in onBiome's loop.
     */
    private static BingoGame getBingoGame6() {
        final Linkage linkage = Linkage.cells.get(138);
        Linkage v138 = null;
        if (linkage == null) {
            try {
                v138 = Linkage.keep(138, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            } catch (LinkageError linkageError) {
                v138 = Linkage.keep(138, null, linkageError);
            }
        }
        else {
            v138 = linkage;
        }
        try {
            return (BingoGame)((CallSite)v138.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 139: sends onBiome's finished list of names.
     */
    private static void sendMessage9(final APIPlayer apiPlayer, final String s) {
        final Linkage linkage = Linkage.cells.get(139);
        Linkage v139 = null;
        if (linkage == null) {
            try {
                v139 = Linkage.keep(139, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError linkageError) {
                v139 = Linkage.keep(139, null, linkageError);
            }
        }
        else {
            v139 = linkage;
        }
        try {
            ((CallSite)v139.get()).getTarget().invokeExact(apiPlayer, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 140: the last site number before help's 141; it turns onBiome's reply builder into the
     * text for cell 139.
     */
    private static String builderToString19(final StringBuilder sb) {
        final Linkage linkage = Linkage.cells.get(140);
        Linkage v140 = null;
        if (linkage == null) {
            try {
                v140 = Linkage.keep(140, Linkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError linkageError) {
                v140 = Linkage.keep(140, null, linkageError);
            }
        }
        else {
            v140 = linkage;
        }
        try {
            return (String)((CallSite)v140.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
}
