/*
 * Implements a Bukkit command registered through the ACF library under the alias "about", with a
 * help handler and a default handler that takes a plugin name and sends back lines of name,
 * version, description and authors, or a single line when the name matches none of the known
 * cases. The static initialiser fills three tables in a fixed order: an int table, a string table
 * decoded from Base64 by DES or XOR, and member-reference strings copied out of the string table.
 * Nearly every call in the handlers goes through a private static wrapper that asks linked for a
 * CallSite stored in a numbered cell of Linkage and calls its target with invokeExact. On first
 * use of a cell, a bootstrap handle parses a member reference into a method or field handle, and
 * the resulting site, or the LinkageError raised while linking, is cached in that cell for all
 * later calls.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * ACF maps the command alias from this annotation and the subcommands from the method annotations
 * below; both handlers are static, so all state lives in the static tables and the Linkage cells
 * and is shared by every sender and every invocation.
 */
@CommandAlias("about")
public class AboutCommand extends BaseCommand {

    /**
     * Holds the decoded texts. It is sized and indexed only through entries of ints, so a slot is
     * always written as strings[ints[k]]; entries 43 to 69 also become memberRefs and entry 42 is
     * the separator resolveCallSite splits on.
     */
    private static String[] strings;
    /**
     * Field types for getter and setter lookups in resolveCallSite, selected by parsing the third
     * piece of a member reference as an index.
     */
    private static Class[] classes;
    /**
     * Member references indexed by the decimal call-site name in resolveCallSite; initMemberRefs
     * sizes it with ints[28], which evaluates to 27 (0x37 ^ 0x2c).
     */
    private static String[] memberRefs;
    /**
     * Small integers computed once in initInts and then used everywhere instead of literals, for
     * example ints[0] is 0, ints[1] is 1, ints[2] is 2 and ints[3] is -1.
     */
    private static int[] ints;

    static {
        // Konstanten, entschlüsselte Strings und Member-Referenzen vorbereiten
        initInts();
        initStrings();
        initMemberRefs();
    }

    /**
     * Each entry is a constant expression; in the entries traced here, from ints[4] on the value
     * is one less than the index, for example ints[5] is 4, ints[10] is 9 and ints[17] is 16.
     */
    private static void initInts() {
        ints = new int[72];
        // 0x51 ^ 0x1b and 0x77 ^ 0x3d are both 0x4a, and 0x4a & ~0x4a is 0.
        ints[0] = (0x51 ^ 0x1b) & ~(0x77 ^ 0x3d);
        // The lengths of space-only literals give 1, 2, -1 and 3 for ints[1] through ints[4]; the
        // -1 in ints[3] is the "no match" value onDefault starts from.
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = -" ".length();
        ints[4] = "   ".length();
        ints[5] = 0x81 ^ 0x85;
        ints[6] = 0x1b ^ 0x3a ^ (0x4c ^ 0x68);
        // Java binds + and - tighter than ^, so this is 179 ^ 181, which is binary 10110011 ^
        // 10110101 = 110, giving 6.
        ints[7] = 78 + 50 - -26 + 25 ^ 160 + 150 - 183 + 54;
        ints[8] = 0x31 ^ 0x36;
        ints[9] = 0x8e ^ 0x86;
        ints[10] = 0x7b ^ 0x72;
        ints[11] = 0x99 ^ 0x93;
        ints[12] = 0x40 ^ 0x4b;
        ints[13] = 0xbf ^ 0xb3;
        ints[14] = 0xa3 ^ 0xae;
        ints[15] = 0x5f ^ 0x51;
        ints[16] = 0x2d ^ 0x22;
        // Evaluated as 129 ^ 145, that is 10000001 ^ 10010001 = 10000, giving 16.
        ints[17] = 10 + 10 - -86 + 23 ^ 114 + 103 - 117 + 45;
        ints[18] = 0x51 ^ 0x40;
        ints[19] = 87 + 54 - 7 + 9 ^ 82 + 155 - 184 + 104;
        ints[20] = 0xa9 ^ 0xba;
        ints[21] = 0xaa ^ 0xc6 ^ (0x14 ^ 0x6c);
        ints[22] = 0x70 ^ 0x65;
        ints[23] = 0x32 ^ 0x6c ^ (0x43 ^ 0xb);
        ints[24] = 0x91 ^ 0x86;
        ints[25] = 0xf ^ 4 ^ (0x99 ^ 0x8a);
        ints[26] = 0x9f ^ 0x86;
        ints[27] = 90 + 43 - 131 + 127 ^ 131 + 14 - -5 + 5;
        ints[28] = 0x37 ^ 0x2c;
        ints[29] = 30 + 43 - 55 + 162 ^ 159 + 124 - 222 + 107;
        ints[30] = 0x3e ^ 0x23;
        ints[31] = 0x86 ^ 0x98;
        ints[32] = 45 + 18 - 40 + 107 ^ 150 + 102 - 163 + 68;
        ints[33] = 0x71 ^ 0x51;
        ints[34] = 0x94 ^ 0xb5;
        ints[35] = 68 + 116 - 87 + 56 ^ 103 + 48 - 78 + 114;
        ints[36] = 0x14 ^ 6 ^ (0x71 ^ 0x40);
        ints[37] = 0x58 ^ 0x7c;
        ints[38] = 0x88 ^ 0xad;
        ints[39] = 0x72 ^ 0x54;
        ints[40] = 18 + 159 - 60 + 64 ^ 140 + 63 - 145 + 88;
        ints[41] = 0x6a ^ 0x42;
        ints[42] = 0x67 ^ 0x4e;
        ints[43] = 0x8e ^ 0xa4;
        ints[44] = 0x64 ^ 0x7c ^ (0x28 ^ 0x1b);
        ints[45] = 0x14 ^ 0x1c ^ (0xb5 ^ 0x91);
        ints[46] = 0x6f ^ 0x42;
        ints[47] = 0 ^ 0x2e;
        ints[48] = 0x27 ^ 0x3c ^ (0x8a ^ 0xbe);
        ints[49] = 0x81 ^ 0xb1;
        ints[50] = 0x40 ^ 0x28 ^ (0xf6 ^ 0xaf);
        ints[51] = 0x38 ^ 0xa;
        ints[52] = 6 ^ 0x6b ^ (0xd1 ^ 0x8f);
        ints[53] = 43 + 138 - 35 + 97 ^ 42 + 16 - -11 + 130;
        ints[54] = 30 + 174 - 71 + 55 ^ 103 + 100 - 90 + 24;
        ints[55] = 0x6b ^ 0x2e ^ (0x59 ^ 0x2a);
        ints[56] = 0x18 ^ 0x2f;
        ints[57] = 0xf ^ 0x46 ^ (0x49 ^ 0x38);
        ints[58] = 0x1f ^ 0x26;
        ints[59] = 3 ^ 0x39;
        ints[60] = 0x60 ^ 0x30 ^ (0x72 ^ 0x19);
        ints[61] = 0x8d ^ 0xb1;
        ints[62] = 0xee ^ 0x9e ^ (0x8c ^ 0xc1);
        ints[63] = 0x85 ^ 0xbb;
        ints[64] = 0x4a ^ 0x75;
        ints[65] = 0x4c ^ 0xc;
        ints[66] = 0xf3 ^ 0xb2;
        ints[67] = 0x1d ^ 0xa ^ (0x60 ^ 0x35);
        ints[68] = 182 + 15 - -1 + 50 ^ 120 + 76 - 103 + 94;
        ints[69] = 0x8b ^ 0x91 ^ (0x67 ^ 0x39);
        ints[70] = 0xd0 ^ 0x9a ^ (0xb8 ^ 0xb7);
        // 0x1e ^ 0x7f is 0x61 and 2 ^ 0x25 is 0x27, and 0x61 ^ 0x27 is 0x46, so ints[71] is 70,
        // the length initStrings gives the string table.
        ints[71] = 0x1e ^ 0x7f ^ (2 ^ 0x25);
    }

    /**
     * Decodes str from Base64 and decrypts it with DES, using a key made from the message digest
     * of the UTF-8 bytes of key, then returns the plaintext bytes read as UTF-8.
     */
    private static String decryptDes(String str, String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays
                    .copyOf(MessageDigest.getInstance("")
                            .digest(key.getBytes(StandardCharsets.UTF_8)), ints[9]),
                    "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE, so this cipher only decrypts.
            cipher.init(ints[2], secretKeySpec);
            return new String(cipher.doFinal(
                    Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, whether an unknown algorithm, a bad key, bad padding or invalid Base64,
            // is printed and turned into null, so the matching slot in strings is left null
            // instead of aborting class initialisation.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes strIn from Base64 to a UTF-8 string and XORs each character with the key cycled by
     * position; with key "ab", characters 0, 1 and 2 are combined with 'a', 'b' and 'a'.
     */
    private static String decryptXor(String strIn, String key) {
        // The XOR runs over the decoded characters, not over the raw Base64 text, so the key
        // indexes characters of the decoded string.
        strIn = new String(Base64.getDecoder().decode(strIn.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        // Den ursprünglichen String erhalten
        StringBuilder out = new StringBuilder();

        // Den Schlüssel in ein Char-Array umwandeln
        char[] keyChars = key.toCharArray();

        // Den Index des Schlüssel-Arrays
        int keyIndex = ints[0];

        // Den verschlüsselten String in ein Char-Array umwandeln
        char[] strChars = strIn.toCharArray();

        // Über jedes Zeichen im verschlüsselten String iterieren
        for (char ch : strChars) {
            // Das Schlüsselzeichen an der Position Index modulo Schlüssellänge nehmen
            int key2 = keyChars[keyIndex % keyChars.length];

            // Das aktuelle Zeichen im verschlüsselten String mit dem entsprechenden Zeichen im Schlüssel kombinieren
            ch = (char) (ch ^ key2);

            // Das Ergebnis an den String anhängen
            out.append(ch);

            // Den Index des Schlüssel-Arrays aktualisieren
            keyIndex++;
        }

        // Because XOR with the same key character undoes itself, applying this method's loop twice
        // with one key returns the original decoded text.
        return String.valueOf(out);
    }

    // Bootstrap der Aufrufstellen: löst eine kodierte Member-Referenz in ein MethodHandle auf
    private static CallSite resolveCallSite(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        // Bootstrap with signature (Lookup, String, MethodType) returning CallSite; it ignores the
        // requested MethodType and builds the handle only from the member reference, so
        // Linkage.site has to check the target type afterwards.
        try {
            // A reference splits into class name, member name, a method descriptor or a classes
            // index, and a kind marker, read as split[0] through split[3] because ints[0],
            // ints[1], ints[2] and ints[4] are 0, 1, 2 and 3.
            final String[] split = memberRefs[Integer.parseInt(name)]
                    .split(strings[ints[43]]);
            // The class is loaded by name with Class.forName, so it must be visible to this
            // class's loader and is initialised if it was not already.
            final Class<?> clazz = Class.forName(split[ints[0]]);
            final String member = split[ints[1]];

            MethodHandle methodHandle = null;
            // Only the length of the fourth piece matters, not its characters; it selects the kind
            // of lookup.
            final int startsWith = split[ints[4]].length();
            // Lengths 0 to 2 mean a method: the third piece is parsed as a JVM descriptor against
            // this class's loader, and length 2 gives a virtual lookup while 0 or 1 give a static
            // one.
            if (startsWith <= ints[2]) {
                final MethodType fromMethodDescriptorString = MethodType
                        .fromMethodDescriptorString(split[ints[2]], AboutCommand.class.getClassLoader());
                if (startsWith == ints[2])
                    methodHandle = lookup.findVirtual(clazz, member, fromMethodDescriptorString);
                else
                    methodHandle = lookup.findStatic(clazz, member, fromMethodDescriptorString);
            } else {
                // For field kinds the third piece is a decimal index into classes instead of a
                // descriptor; marker lengths 3, 4 and 5 give getter, static getter and setter, and
                // any greater length gives a static setter.
                final Class type2 = classes[Integer.parseInt(split[ints[2]])];
                if (startsWith == ints[4])
                    methodHandle = lookup.findGetter(clazz, member, type2);
                else if (startsWith == ints[5])
                    methodHandle = lookup.findStaticGetter(clazz, member, type2);
                else if (startsWith == ints[6])
                    methodHandle = lookup.findSetter(clazz, member, type2);
                else
                    methodHandle = lookup.findStaticSetter(clazz, member, type2);
            }
            // A ConstantCallSite never changes its target, which is what lets linked cache the
            // site for good.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Returning null here makes Linkage.site reject the result with ClassCastException,
            // because null is not an instance of CallSite.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Help subcommand; ACF passes a CommandHelp and the actual work is whatever handle cell 0
     * links to, typed (CommandHelp) to void by helpType.
     */
    @Description("Erhalte eine Hilfe")
    @Syntax("[Seite]")
    @HelpCommand
    public static void onHelp(CommandHelp help) {
        try {
            // invokeExact demands the call to have exactly the site's type, which is why the
            // argument is the declared CommandHelp and no result is used.
            linked(0, helpType()).getTarget().invokeExact(help);
        } catch (Throwable t) {
            // Rethrows the throwable unchanged, including checked exceptions, instead of wrapping
            // it.
            throw Linkage.pass(t);
        }
    }

    /**
     * Same Base64 and cipher steps as decryptDes, except the key is the full digest instead of the
     * first 8 bytes and the cipher and key algorithm names come from this method's own literals;
     * failures likewise print and return null.
     */
    private static String decryptDesEmpty(String str, String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(
                    MessageDigest.getInstance("")
                            .digest(key.getBytes(StandardCharsets.UTF_8)),
                    "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], secretKeySpec);
            return new String(cipher.doFinal(
                    Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Default subcommand: resolves an APIPlayer for the sender, maps pluginName to one of 13
     * indices or -1, fills name, version, description and authors by the branch for that index,
     * and sends either four formatted lines or one line when nothing matched.
     */
    @Default
    @CommandCompletion("@plugins")
    @Syntax("<Plugin>")
    @Description("Erhalte Infos über ein Plugin")
    public static void onDefault(CommandSender sender, String pluginName) {
        // The sender goes in as Object because the site's type is (CloudBasedCore, Object)
        // returning APIPlayer; that player is the target of every message below and the source of
        // the name woven into each line.
        final APIPlayer apiPlayer = findPlayer1(getCoreForPlayer2(), sender);

        // These three defaults are overwritten by every branch that does not return early, and
        // authors stays null until a branch sets it.
        String name = strings[ints[0]];
        List<String> authors = null;
        String version = strings[ints[1]];
        String description = strings[ints[2]];

        // The argument is first passed through a String-to-String handle and only that result is
        // hashed and compared, so any mapping it does, such as a case change, decides which names
        // match.
        final String key = normalize3(pluginName);
        // Starts at ints[3], -1, which falls to the default branch of the second switch when no
        // case below both hashes and compares equal.
        int index = ints[3];
        // The int from the String-to-int handle only picks a candidate case; the equality check
        // inside the case confirms it, so two names with the same hash value cannot be confused.
        switch (hashOf4(key)) {
            // For example, a key hashing to -1985053029 that also equals strings[4] sets index to
            // ints[1], 1; a matching hash with an unequal key leaves index at -1.
            case -1985053029:
                if (matchesName5(key, strings[ints[5]]))
                    index = ints[1];
                break;
            case -1825471134:
                if (matchesName6(key, strings[ints[11]]))
                    index = ints[8];
                break;
            case -964549280:
                if (matchesName7(key, strings[ints[6]]))
                    index = ints[2];
                break;
            case -905826493:
                if (matchesName8(key, strings[ints[9]]))
                    index = ints[6];
                break;
            case -805260311:
                if (matchesName9(key, strings[ints[8]]))
                    index = ints[5];
                break;
            case -425694380:
                if (matchesName10(key, strings[ints[14]]))
                    index = ints[11];
                break;
            case -410424083:
                if (matchesName11(key, strings[ints[15]]))
                    index = ints[12];
                break;
            case -361853897:
                if (matchesName12(key, strings[ints[13]]))
                    index = ints[10];
                break;
            case 3059615:
                if (matchesName13(key, strings[ints[10]]))
                    index = ints[7];
                break;
            case 94756405:
                if (matchesName14(key, strings[ints[12]]))
                    index = ints[9];
                break;
            case 159881680:
                if (matchesName15(key, strings[ints[16]]))
                    index = ints[13];
                break;
            case 163743507:
                if (matchesName16(key, strings[ints[4]]))
                    index = ints[0];
                break;
            case 351608024:
                if (matchesName17(key, strings[ints[7]]))
                    index = ints[4];
                break;
            default:
                break;
        }

        // The 13 possible indices fall into four groups, 0 to 3, 4 to 7, 8 to 10 and 11 to 12, and
        // each group fills the four values from a different source.
        switch (index) {
            case 0:
            case 1:
            case 2:
            // Indices 0 to 3 take all four values from fixed table entries, with authors built by
            // turning strings[19] into a List through an Object-to-List handle.
            case 3: {
                Plugin plugin = null;
                name = strings[ints[17]];
                description = strings[ints[18]];
                version = strings[ints[19]];
                authors = toList18(strings[ints[20]]);
            }
            break;
            case 4:
            case 5:
            case 6:
            // Indices 4 to 7 read version and authors from the PluginDescriptionFile reached
            // through the core, a BukkitCore and a JavaPlugin; each step is a separate cell, so
            // that chain is linked and run once for the version and again for the authors.
            case 7: {
                asJavaPlugin19(asBukkitCore20(getCore21()));
                name = strings[ints[21]];
                description = strings[ints[22]];
                version = versionOf22(
                        descriptionOf23(
                                asJavaPlugin24(
                                        asBukkitCore25(getCore26()))
                        ));
                authors = authorsOf27(
                        descriptionOf28(
                                asJavaPlugin29(
                                        asBukkitCore30(getCore31()))
                        ));
            }
            break;
            case 8:
            case 9:
            case 10: {
                // Indices 8 to 10 look a Plugin up through the (PluginManager, String) handle by
                // the fixed name in strings[22] and take only its version from it; authors come
                // from a fixed entry.
                final Plugin plugin = getPlugin32(getPluginManager33(), strings[ints[23]]);
                name = strings[ints[24]];
                description = strings[ints[25]];
                // If the lookup returns null, the null plugin is handed to the description handle,
                // so what happens then depends on the member that site is bound to.
                version = versionOf34(descriptionOf35(plugin));
                authors = toList36(strings[ints[26]]);
            }
            break;
            case 11:
            case 12: {
                // Indices 11 to 12 look a Plugin up by strings[26] and take both version and
                // authors from its description, reading the description twice through two separate
                // cells.
                final Plugin plugin = getPlugin37(getPluginManager38(), strings[ints[27]]);
                name = strings[ints[28]];
                description = strings[ints[29]];
                version = versionOf39(descriptionOf40(plugin));
                authors = authorsOf41(descriptionOf42(plugin));
            }
            break;
            default: {
                // Unmatched names get a single line of the player's name followed by strings[29],
                // and the method returns before any of the four-line output is built.
                sendMessage43(apiPlayer, toStringOf44(
                        append45(
                                append46(new StringBuilder(), playerName47(apiPlayer)),
                                strings[ints[30]])));
                return;
            }
        }

        // When the version contains the text in strings[30], the whole version is replaced by
        // strings[31] instead of being edited in place.
        if (contains48(version, strings[ints[31]]))
            version = strings[ints[32]];

        // The lines are collected first and sent together by one call at the end, so a failure
        // while building any line sends nothing.
        final List<String> messages = new ArrayList<>();
        // Every line has the same shape: a leading table entry, the player's name, a label entry,
        // then the value; the name, version, description and author lines use entries 32 to 33, 34
        // to 35, 36 to 37 and 40 to 41.
        listAdd49(messages, toStringOf50(
                append51(
                        append52(
                                append53(
                                        append54(new StringBuilder(), strings[ints[33]]),
                                        playerName55(apiPlayer)),
                                strings[ints[34]]),
                        name)));

        listAdd56(messages, toStringOf57(
                append58(
                        append59(
                                append60(
                                        append61(new StringBuilder(), strings[ints[35]]),
                                        playerName62(apiPlayer)),
                                strings[ints[36]]),
                        version)));

        listAdd63(messages, toStringOf64(
                append65(
                        append66(
                                append67(
                                        append68(new StringBuilder(), strings[ints[37]]),
                                        playerName69(apiPlayer)),
                                strings[ints[38]]),
                        description)));

        // Joins the authors into one string: before each author after the first it appends
        // strings[38], and before every author strings[39]; for authors A and B the result is
        // prefix, A, separator, prefix, B.
        final StringBuilder builder = new StringBuilder();
        final Iterator iterator = iteratorOf70(authors);
        while (hasNext71(iterator)) {
            final String author = (String) next72(iterator);
            // The separator check reads the builder's current text, so an author whose entry adds
            // no characters before the first non-empty one does not trigger a separator.
            if (!isEmpty73(toStringOf74(builder)))
                append75(builder, strings[ints[39]]);
            append76(append77(builder, strings[ints[40]]), author);
        }
        listAdd78(messages, toStringOf79(
                append80(
                        append81(
                                append82(
                                        append83(
                                                new StringBuilder(),
                                                strings[ints[41]]),
                                        playerName84(apiPlayer)),
                                strings[ints[42]]),
                        toStringOf85(builder))));

        // The whole list goes through an (APIPlayer, List) to void handle in one call, after the
        // four adds in the fixed order name, version, description, authors.
        sendMessages86(apiPlayer, messages);
    }

    /**
     * Fills the 70 slots of the table; slot 3 is written through ints[4], which is 3, because
     * ints[3] is -1 and would be out of range.
     */
    private static void initStrings() {
        strings = new String[ints[71]];
        // Which method decodes a slot and with which key is fixed per slot; swapping the method
        // for a slot changes the text it yields.
        strings[ints[0]] = decryptDes("", "");

        strings[ints[1]] = decryptDesEmpty("", "");

        strings[ints[2]] = decryptXor("", "");

        strings[ints[4]] = decryptXor("", "");

        strings[ints[5]] = decryptDes("", "");

        strings[ints[6]] = decryptDesEmpty("", "");

        strings[ints[7]] = decryptDesEmpty("", "");

        strings[ints[8]] = decryptDesEmpty("", "");

        strings[ints[9]] = decryptXor("", "");

        strings[ints[10]] = decryptDes("", "");

        strings[ints[11]] = decryptDes("", "");

        strings[ints[12]] = decryptDesEmpty("", "");

        strings[ints[13]] = decryptXor("", "");

        strings[ints[14]] = decryptDesEmpty("", "");

        strings[ints[15]] = decryptDes("", "");

        strings[ints[16]] = decryptDesEmpty("", "");

        strings[ints[17]] = decryptDesEmpty("", "");

        strings[ints[18]] = decryptDes("", "");

        strings[ints[19]] = decryptXor("", "");

        strings[ints[20]] = decryptXor("", "");

        strings[ints[21]] = decryptDesEmpty("", "");

        strings[ints[22]] = decryptDes("", "");

        strings[ints[23]] = decryptXor("", "");

        strings[ints[24]] = decryptXor("", "");

        strings[ints[25]] = decryptDes("", "");

        strings[ints[26]] = decryptXor("", "");

        strings[ints[27]] = decryptDesEmpty("", "");

        strings[ints[28]] = decryptDes("", "");

        strings[ints[29]] = decryptDesEmpty("", "");

        strings[ints[30]] = decryptXor("", "");

        strings[ints[31]] = decryptXor("", "");

        strings[ints[32]] = decryptXor("", "");

        strings[ints[33]] = decryptDesEmpty("", "");

        strings[ints[34]] = decryptDes("", "");

        strings[ints[35]] = decryptDes("", "");

        strings[ints[36]] = decryptDesEmpty("", "");

        strings[ints[37]] = decryptDesEmpty("", "");

        strings[ints[38]] = decryptDesEmpty("", "");

        strings[ints[39]] = decryptDesEmpty("", "");

        strings[ints[40]] = decryptDesEmpty("", "");

        strings[ints[41]] = decryptDes("", "");

        strings[ints[42]] = decryptDes("", "");

        strings[ints[43]] = decryptDesEmpty("", "");

        strings[ints[44]] = decryptDes("", "");

        strings[ints[45]] = decryptXor("", "");

        strings[ints[46]] = decryptDes("", "");

        strings[ints[47]] = decryptDes("", "");

        strings[ints[48]] = decryptDes("", "");

        strings[ints[49]] = decryptXor("", "");

        strings[ints[50]] = decryptDes("", "");

        strings[ints[51]] = decryptXor("", "");

        strings[ints[52]] = decryptDesEmpty("", "");

        strings[ints[53]] = decryptDes("", "");

        strings[ints[54]] = decryptDesEmpty("", "");

        strings[ints[55]] = decryptXor("", "");

        strings[ints[56]] = decryptXor("", "");

        strings[ints[57]] = decryptDesEmpty("", "");

        strings[ints[58]] = decryptDesEmpty("", "");

        strings[ints[59]] = decryptDes("", "");

        strings[ints[60]] = decryptDes("", "");

        strings[ints[61]] = decryptXor("", "");

        strings[ints[62]] = decryptDesEmpty("", "");

        strings[ints[63]] = decryptXor("", "");

        strings[ints[64]] = decryptXor("", "");

        strings[ints[65]] = decryptDesEmpty("", "");

        strings[ints[66]] = decryptXor("", "");

        strings[ints[67]] = decryptDesEmpty("", "");

        strings[ints[68]] = decryptXor("", "");

        strings[ints[69]] = decryptDes("", "");

        strings[ints[70]] = decryptDes("", "");

    }

    /**
     * Must run after initStrings, since each reference is an entry of strings; entries 43 to 69 of
     * strings end up in the 27 slots, each slot written once through a different ints entry.
     */
    private static void initMemberRefs() {
        memberRefs = new String[ints[28]];
        memberRefs[ints[14]] = strings[ints[44]];
        memberRefs[ints[0]] = strings[ints[45]];
        memberRefs[ints[24]] = strings[ints[46]];
        memberRefs[ints[18]] = strings[ints[47]];
        memberRefs[ints[13]] = strings[ints[48]];
        memberRefs[ints[25]] = strings[ints[49]];
        memberRefs[ints[7]] = strings[ints[50]];
        memberRefs[ints[26]] = strings[ints[51]];
        memberRefs[ints[19]] = strings[ints[52]];
        memberRefs[ints[21]] = strings[ints[53]];
        memberRefs[ints[6]] = strings[ints[54]];
        memberRefs[ints[11]] = strings[ints[55]];
        memberRefs[ints[22]] = strings[ints[56]];
        memberRefs[ints[2]] = strings[ints[57]];
        memberRefs[ints[27]] = strings[ints[58]];
        memberRefs[ints[1]] = strings[ints[59]];
        memberRefs[ints[23]] = strings[ints[60]];
        memberRefs[ints[12]] = strings[ints[61]];
        memberRefs[ints[17]] = strings[ints[62]];
        memberRefs[ints[4]] = strings[ints[63]];
        memberRefs[ints[8]] = strings[ints[64]];
        memberRefs[ints[20]] = strings[ints[65]];
        memberRefs[ints[16]] = strings[ints[66]];
        memberRefs[ints[15]] = strings[ints[67]];
        memberRefs[ints[10]] = strings[ints[68]];
        memberRefs[ints[9]] = strings[ints[69]];
        memberRefs[ints[5]] = strings[ints[70]];
        // classes is only read by resolveCallSite for field kinds, and its length comes from
        // ints[0].
        classes = new Class[ints[0]];
    }

    /**
     * Per-cell cache of linking results: each cell holds either a resolved value or the
     * LinkageError from linking it, and is set at most once.
     */
    private final static class Linkage {
        /**
         * 88 cells cover the call-site indices 0 and 2 to 87 used by the wrappers plus cell 1,
         * which is held for the bootstrap handle; linked is never called with 1 in this class.
         */
        private static final AtomicReferenceArray<Linkage> cells =
                new AtomicReferenceArray<Linkage>(88);
        /**
         * Exactly one of value and error is meaningful; get checks error first, so a cell holding
         * an error never hands out its value.
         */
        private final Object value;
        private final LinkageError error;

        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, and the cell is then read back, so when
         * two threads link the same cell at once both get the first result stored and the loser's
         * result is dropped.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Throws the same stored LinkageError instance on every call, so a cell that failed once
         * keeps failing the same way for the life of the class.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type), checks that it returned a CallSite whose
         * target type equals args[2], the requested MethodType, and turns any non-Error throwable
         * into BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite))
                    throw new ClassCastException();
                // Without this check a handle with a different type would be cached, and the
                // wrapper's invokeExact would later fail with WrongMethodTypeException on every
                // call instead of once here.
                if (!((CallSite) value).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return value;
            } catch (Error err) {
                // Errors such as LinkageError pass through unwrapped, so linked can catch and
                // cache them as they are.
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Like site, but for a bootstrap that yields a plain value: it requires at least two
         * parameters with Lookup first, then casts the bootstrap's result to the Class in args[2]
         * through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < ints[2]
                        || bootstrap.type().parameterType(ints[0]) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // invoke on the identity handle adapts the result to that class, so a value of the
                // wrong type fails here with ClassCastException, which the catch below wraps in
                // BootstrapMethodError.
                return MethodHandles.identity((Class) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError: a LinkageError cause is
         * returned as is, otherwise IllegalAccess, NoSuchMethod and NoSuchField map to their Error
         * counterparts and any other exception to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError)
                return (LinkageError) error.getCause();
            LinkageError le = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException)
                le = new IllegalAccessError(error.getMessage());
            if (error instanceof NoSuchMethodException)
                le = new NoSuchMethodError(error.getMessage());
            if (error instanceof NoSuchFieldException)
                le = new NoSuchFieldError(error.getMessage());
            // The new error's cause is the original cause when there is one and otherwise the
            // exception itself, so the underlying reason stays in the stack trace.
            le.initCause(error.getCause() == null ? error : error.getCause());
            return le;
        }

        /**
         * The cast to T is erased to a cast to Throwable, so the original throwable, checked or
         * not, is rethrown unchanged; the RuntimeException return type only lets callers write
         * throw Linkage.pass(t), and the method never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }

    /**
     * Returns the bootstrap handle cached in cell 1, linking it on first use; a cached failure is
     * rethrown by get.
     */
    private static MethodHandle bootstrapHandle() {
        final Linkage linkage = Linkage.cells.get(1);
        return linkage != null ? (MethodHandle) linkage.get() : bootstrapHandleInit();
    }

    private static MethodHandle bootstrapHandleInit() {
        try {
            // Looks up a static method of AboutCommand with the bootstrap type from bootstrapType
            // and stores it in cell 1, so every later cell is linked through that one handle.
            return (MethodHandle) Linkage.keep(1, MethodHandles.lookup()
                    .findStatic(AboutCommand.class, "", bootstrapType()), null)
                    .get();
        } catch (ReflectiveOperationException ex) {
            // Reflective lookup failures are converted by failure and stored, so all later
            // bootstrapHandle calls throw the same LinkageError without looking up again.
            return (MethodHandle) Linkage.keep(1, null, Linkage.failure(ex)).get();
        } catch (LinkageError le) {
            return (MethodHandle) Linkage.keep(1, null, le).get();
        }
    }

    // Verknüpft die Aufrufstelle beim ersten Aufruf und merkt sie (oder den Fehler) in der Zelle
    private static CallSite linked(int cell, MethodType type) {
        // Fast path: once a cell is set, neither the bootstrap nor the lookup runs again and the
        // stored site or error is returned directly.
        Linkage linkage = Linkage.cells.get(cell);
        if (linkage == null) {
            try {
                // The site is built with a fresh Lookup of this class and the type the wrapper
                // passes, and Linkage.site rejects it unless its target has exactly that type.
                linkage = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(cell, null, error);
            }
        }
        // Every wrapper calls getTarget on this result and then invokeExact, so the wrapper's
        // casts and argument types must match the MethodType it passed, or the call throws
        // WrongMethodTypeException.
        return (CallSite) linkage.get();
    }

    /**
     * Type of the bootstrap, (Lookup, String, MethodType) returning CallSite, the same shape as
     * resolveCallSite; bootstrapHandleInit finds the bootstrap by this type.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] types = new Class<?>[3];
        types[0] = MethodHandles.Lookup.class;
        types[ints[1]] = String.class;
        types[ints[2]] = MethodType.class;
        return MethodType.methodType(CallSite.class, types);
    }

    /**
     * Type for cell 0: one CommandHelp argument and void return.
     */
    private static MethodType helpType() {
        final Class<?>[] types = new Class<?>[ints[1]];
        types[ints[0]] = CommandHelp.class;
        return MethodType.methodType(Void.TYPE, types);
    }

    /**
     * Type for the player lookup, (CloudBasedCore, Object) returning APIPlayer; the sender is
     * widened to Object to match it.
     */
    private static MethodType playerLookupType() {
        final Class<?>[] types = new Class<?>[ints[2]];
        types[ints[0]] = CloudBasedCore.class;
        types[ints[1]] = Object.class;
        return MethodType.methodType(APIPlayer.class, types);
    }

    private static MethodType coreSupplierType() {
        return MethodType.methodType(CloudBasedCore.class);
    }

    /**
     * String to String, the type of the cell that maps the plugin name before hashing.
     */
    private static MethodType stringIdentityType() {
        final Class<?>[] types = new Class<?>[ints[1]];
        types[ints[0]] = String.class;
        return MethodType.methodType(String.class, types);
    }

    /**
     * String to primitive int; Integer.TYPE rather than Integer.class, so the wrapper must cast
     * the result to int, not Integer.
     */
    private static MethodType hashType() {
        final Class<?>[] types = new Class<?>[ints[1]];
        types[ints[0]] = String.class;
        return MethodType.methodType(Integer.TYPE, types);
    }

    /**
     * (String, Object) to primitive boolean, shared by the 13 equality cells of onDefault; each
     * cell is still linked on its own.
     */
    private static MethodType equalsType() {
        final Class<?>[] types = new Class<?>[ints[2]];
        types[ints[0]] = String.class;
        types[ints[1]] = Object.class;
        return MethodType.methodType(Boolean.TYPE, types);
    }

    /**
     * Object to List, used by the two cells that build an author list from a single table entry.
     */
    private static MethodType toListType() {
        return MethodType.methodType(List.class, Object.class);
    }

    /**
     * The types from here on chain the core steps: CloudBasedCore to BukkitCore, BukkitCore to
     * JavaPlugin, JavaPlugin to PluginDescriptionFile, then to a version String or an authors
     * List.
     */
    private static MethodType javaPluginType() {
        return MethodType.methodType(JavaPlugin.class, BukkitCore.class);
    }

    private static MethodType bukkitCoreType() {
        return MethodType.methodType(BukkitCore.class, CloudBasedCore.class);
    }

    private static MethodType versionType() {
        return MethodType.methodType(String.class, PluginDescriptionFile.class);
    }

    private static MethodType descriptionType() {
        return MethodType.methodType(PluginDescriptionFile.class, JavaPlugin.class);
    }

    private static MethodType authorsType() {
        return MethodType.methodType(List.class, PluginDescriptionFile.class);
    }

    private static MethodType pluginDescriptionType() {
        return MethodType.methodType(PluginDescriptionFile.class, Plugin.class);
    }

    /**
     * Takes no arguments, so the PluginManager comes from whatever static member the cell links
     * to.
     */
    private static MethodType pluginManagerType() {
        return MethodType.methodType(PluginManager.class);
    }

    private static MethodType getPluginType() {
        final Class<?>[] types = new Class<?>[ints[2]];
        types[ints[0]] = PluginManager.class;
        types[ints[1]] = String.class;
        return MethodType.methodType(Plugin.class, types);
    }

    private static MethodType sendMessageType() {
        final Class<?>[] types = new Class<?>[ints[2]];
        types[ints[0]] = APIPlayer.class;
        types[ints[1]] = String.class;
        return MethodType.methodType(Void.TYPE, types);
    }

    private static MethodType builderToStringType() {
        return MethodType.methodType(String.class, StringBuilder.class);
    }

    /**
     * (StringBuilder, String) to StringBuilder; returning the builder is what lets onDefault nest
     * the append wrappers.
     */
    private static MethodType appendType() {
        final Class<?>[] types = new Class<?>[ints[2]];
        types[ints[0]] = StringBuilder.class;
        types[ints[1]] = String.class;
        return MethodType.methodType(StringBuilder.class, types);
    }

    private static MethodType playerNameType() {
        return MethodType.methodType(String.class, APIPlayer.class);
    }

    /**
     * The second parameter is CharSequence, so a String passed to contains48 is widened before
     * invokeExact and still matches.
     */
    private static MethodType containsType() {
        final Class<?>[] types = new Class<?>[ints[2]];
        types[ints[0]] = String.class;
        types[ints[1]] = CharSequence.class;
        return MethodType.methodType(Boolean.TYPE, types);
    }

    /**
     * (List, Object) to boolean; the boolean result is discarded at every add in onDefault.
     */
    private static MethodType listAddType() {
        return MethodType.methodType(Boolean.TYPE, List.class, Object.class);
    }

    private static MethodType iteratorType() {
        return MethodType.methodType(Iterator.class, List.class);
    }

    private static MethodType hasNextType() {
        return MethodType.methodType(Boolean.TYPE, Iterator.class);
    }

    private static MethodType nextType() {
        return MethodType.methodType(Object.class, Iterator.class);
    }

    private static MethodType isEmptyType() {
        return MethodType.methodType(Boolean.TYPE, String.class);
    }

    /**
     * (APIPlayer, List) to void, the type of the cell that delivers all lines at once.
     */
    private static MethodType sendMessagesType() {
        final Class<?>[] types = new Class<?>[ints[2]];
        types[ints[0]] = APIPlayer.class;
        types[ints[1]] = List.class;
        return MethodType.methodType(Void.TYPE, types);
    }

    /**
     * Cell 2; the cast to APIPlayer and the argument types CloudBasedCore and Object must stay
     * exactly as written for invokeExact to match playerLookupType.
     */
    private static APIPlayer findPlayer1(CloudBasedCore core, Object sender) {
        try {
            return (APIPlayer) linked(2, playerLookupType()).getTarget().invokeExact(core, sender);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 4, linked the first time onDefault runs, like every other cell it uses; a failure here
     * is cached and rethrown by every later call.
     */
    private static String normalize3(String name) {
        try {
            return (String) linked(4, stringIdentityType()).getTarget().invokeExact(name);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 5; the result is cast to primitive int to match hashType exactly, and a cast to Integer
     * would make invokeExact fail.
     */
    private static int hashOf4(String name) {
        try {
            return (int) linked(5, hashType()).getTarget().invokeExact(name);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cells 6 to 18 back the 13 equality wrappers one to one, each linked only when its case is
     * reached, so a name that never matches a case never links that cell.
     */
    private static boolean matchesName5(String name, Object other) {
        try {
            return (boolean) linked(6, equalsType()).getTarget().invokeExact(name, other);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean matchesName6(String name, Object other) {
        try {
            return (boolean) linked(7, equalsType()).getTarget().invokeExact(name, other);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean matchesName7(String name, Object other) {
        try {
            return (boolean) linked(8, equalsType()).getTarget().invokeExact(name, other);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean matchesName8(String name, Object other) {
        try {
            return (boolean) linked(9, equalsType()).getTarget().invokeExact(name, other);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean matchesName9(String name, Object other) {
        try {
            return (boolean) linked(10, equalsType()).getTarget().invokeExact(name, other);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean matchesName10(String name, Object other) {
        try {
            return (boolean) linked(11, equalsType()).getTarget().invokeExact(name, other);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean matchesName11(String name, Object other) {
        try {
            return (boolean) linked(12, equalsType()).getTarget().invokeExact(name, other);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean matchesName12(String name, Object other) {
        try {
            return (boolean) linked(13, equalsType()).getTarget().invokeExact(name, other);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean matchesName13(String name, Object other) {
        try {
            return (boolean) linked(14, equalsType()).getTarget().invokeExact(name, other);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean matchesName14(String name, Object other) {
        try {
            return (boolean) linked(15, equalsType()).getTarget().invokeExact(name, other);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean matchesName15(String name, Object other) {
        try {
            return (boolean) linked(16, equalsType()).getTarget().invokeExact(name, other);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean matchesName16(String name, Object other) {
        try {
            return (boolean) linked(17, equalsType()).getTarget().invokeExact(name, other);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean matchesName17(String name, Object other) {
        try {
            return (boolean) linked(18, equalsType()).getTarget().invokeExact(name, other);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 3, the core source for the player lookup; the core chains in onDefault use their own
     * cells 22, 27 and 32 instead of this one.
     */
    private static CloudBasedCore getCoreForPlayer2() {
        try {
            return (CloudBasedCore) linked(3, coreSupplierType()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static CloudBasedCore getCore21() {
        try {
            return (CloudBasedCore) linked(22, coreSupplierType()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 20; its result is discarded in onDefault, but the call still links the cell and runs
     * the target on every pass through indices 4 to 7.
     */
    private static JavaPlugin asJavaPlugin19(BukkitCore bukkitCore) {
        try {
            return (JavaPlugin) linked(20, javaPluginType()).getTarget().invokeExact(bukkitCore);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static BukkitCore asBukkitCore20(CloudBasedCore cloudBasedCore) {
        try {
            return (BukkitCore) linked(21, bukkitCoreType()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static JavaPlugin asJavaPlugin24(BukkitCore bukkitCore) {
        try {
            return (JavaPlugin) linked(25, javaPluginType()).getTarget().invokeExact(bukkitCore);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static CloudBasedCore getCore26() {
        try {
            return (CloudBasedCore) linked(27, coreSupplierType()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 23 is the last step of the version chain, whose inner steps link cells 27, 26, 25 and
     * 24 from the inside out.
     */
    private static String versionOf22(PluginDescriptionFile pluginDescriptionFile) {
        try {
            return (String) linked(23, versionType()).getTarget().invokeExact(pluginDescriptionFile);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static BukkitCore asBukkitCore25(CloudBasedCore cloudBasedCore) {
        try {
            return (BukkitCore) linked(26, bukkitCoreType()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static PluginDescriptionFile descriptionOf23(JavaPlugin javaPlugin) {
        try {
            return (PluginDescriptionFile) linked(24, descriptionType()).getTarget().invokeExact(javaPlugin);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 28 ends the authors chain through cells 32, 31, 30 and 29; a null List returned here
     * would reach iteratorOf70 in onDefault.
     */
    private static List authorsOf27(PluginDescriptionFile pluginDescriptionFile) {
        try {
            return (List) linked(28, authorsType()).getTarget().invokeExact(pluginDescriptionFile);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static PluginDescriptionFile descriptionOf28(JavaPlugin javaPlugin) {
        try {
            return (PluginDescriptionFile) linked(29, descriptionType()).getTarget().invokeExact(javaPlugin);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static JavaPlugin asJavaPlugin29(BukkitCore bukkitCore) {
        try {
            return (JavaPlugin) linked(30, javaPluginType()).getTarget().invokeExact(bukkitCore);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static BukkitCore asBukkitCore30(CloudBasedCore cloudBasedCore) {
        try {
            return (BukkitCore) linked(31, bukkitCoreType()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static CloudBasedCore getCore31() {
        try {
            return (CloudBasedCore) linked(32, coreSupplierType()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cells 33 and 38 both have this type but are linked and cached separately, so the lookup for
     * indices 8 to 10 and for 11 to 12 each link on first use.
     */
    private static Plugin getPlugin32(PluginManager pluginManager, String name) {
        try {
            return (Plugin) linked(33, getPluginType()).getTarget().invokeExact(pluginManager, name);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static PluginManager getPluginManager33() {
        try {
            return (PluginManager) linked(34, pluginManagerType()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String versionOf34(PluginDescriptionFile pluginDescriptionFile) {
        try {
            return (String) linked(35, versionType()).getTarget().invokeExact(pluginDescriptionFile);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static PluginDescriptionFile descriptionOf35(Plugin plugin) {
        try {
            return (PluginDescriptionFile) linked(36, pluginDescriptionType()).getTarget().invokeExact(plugin);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 37 builds the author list for indices 8 to 10 from one table entry, so that list comes
     * from a single Object whatever the looked-up plugin's description holds.
     */
    private static List toList36(Object obj) {
        try {
            return (List) linked(37, toListType()).getTarget().invokeExact(obj);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Plugin getPlugin37(PluginManager pluginManager, String name) {
        try {
            return (Plugin) linked(38, getPluginType()).getTarget().invokeExact(pluginManager, name);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static PluginManager getPluginManager38() {
        try {
            return (PluginManager) linked(39, pluginManagerType()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String versionOf39(PluginDescriptionFile pluginDescriptionFile) {
        try {
            return (String) linked(40, versionType()).getTarget().invokeExact(pluginDescriptionFile);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static PluginDescriptionFile descriptionOf40(Plugin plugin) {
        try {
            return (PluginDescriptionFile) linked(41, pluginDescriptionType()).getTarget().invokeExact(plugin);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static List authorsOf41(PluginDescriptionFile pluginDescriptionFile) {
        try {
            return (List) linked(42, authorsType()).getTarget().invokeExact(pluginDescriptionFile);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static PluginDescriptionFile descriptionOf42(Plugin plugin) {
        try {
            return (PluginDescriptionFile) linked(43, pluginDescriptionType()).getTarget().invokeExact(plugin);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 44 is used only on the unmatched-name path, so it is not linked until some sender gives
     * a name no case accepts.
     */
    private static void sendMessage43(APIPlayer apiPlayer, String message) {
        try {
            linked(44, sendMessageType()).getTarget().invokeExact(apiPlayer, message);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The append wrappers all use appendType but each has its own cell, from 46 up to 84, so each
     * nesting in onDefault links independently on first use.
     */
    private static StringBuilder append45(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(46, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append46(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(47, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cells 50, 57, 64 and 79 add the four lines in order name, version, description, authors;
     * each ignores the boolean result.
     */
    private static boolean listAdd49(List list, Object obj) {
        try {
            return (boolean) linked(50, listAddType()).getTarget().invokeExact(list, obj);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 49; only a true result replaces the version, and the comparison text is passed as a
     * CharSequence to match containsType.
     */
    private static boolean contains48(String str, CharSequence charSequence) {
        try {
            return (boolean) linked(49, containsType()).getTarget().invokeExact(str, charSequence);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append53(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(54, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append52(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(53, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append51(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(52, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append54(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(55, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean listAdd56(List list, Object obj) {
        try {
            return (boolean) linked(57, listAddType()).getTarget().invokeExact(list, obj);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append60(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(61, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append59(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(60, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append58(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(59, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append61(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(62, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean listAdd63(List list, Object obj) {
        try {
            return (boolean) linked(64, listAddType()).getTarget().invokeExact(list, obj);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append67(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(68, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append66(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(67, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append65(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(66, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append68(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(69, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean listAdd78(List list, Object obj) {
        try {
            return (boolean) linked(79, listAddType()).getTarget().invokeExact(list, obj);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append77(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(78, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append76(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(77, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append75(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(76, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 74 is called once per author after the first one is seen, with the builder's current
     * text, to decide whether the separator goes in.
     */
    private static boolean isEmpty73(String str) {
        try {
            return (boolean) linked(74, isEmptyType()).getTarget().invokeExact(str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 72 drives the author loop together with cell 73 for next; the loop ends when this
     * returns false, so an empty list gives an empty authors line.
     */
    private static boolean hasNext71(Iterator it) {
        try {
            return (boolean) linked(72, hasNextType()).getTarget().invokeExact(it);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String playerName69(APIPlayer apiPlayer) {
        try {
            return (String) linked(70, playerNameType()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String playerName62(APIPlayer apiPlayer) {
        try {
            return (String) linked(63, playerNameType()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String playerName55(APIPlayer apiPlayer) {
        try {
            return (String) linked(56, playerNameType()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The (Object) cast keeps the call site's return type Object to match nextType; onDefault then
     * casts the element to String, so a non-String element throws ClassCastException there.
     */
    private static Object next72(Iterator it) {
        try {
            return (Object) linked(73, nextType()).getTarget().invokeExact(it);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String playerName84(APIPlayer apiPlayer) {
        try {
            return (String) linked(85, playerNameType()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String toStringOf79(StringBuilder builder) {
        try {
            return (String) linked(80, builderToStringType()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String toStringOf44(StringBuilder builder) {
        try {
            return (String) linked(45, builderToStringType()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String toStringOf50(StringBuilder builder) {
        try {
            return (String) linked(51, builderToStringType()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String toStringOf57(StringBuilder builder) {
        try {
            return (String) linked(58, builderToStringType()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 19 builds the author list for indices 0 to 3, so those authors never come from a plugin
     * description.
     */
    private static List toList18(Object obj) {
        try {
            return (List) linked(19, toListType()).getTarget().invokeExact(obj);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String toStringOf85(StringBuilder builder) {
        try {
            return (String) linked(86, builderToStringType()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String toStringOf64(StringBuilder builder) {
        try {
            return (String) linked(65, builderToStringType()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append83(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(84, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append82(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(83, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append81(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(82, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder append80(StringBuilder builder, String str) {
        try {
            return (StringBuilder) linked(81, appendType()).getTarget().invokeExact(builder, str);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 87, the last cell index the 88-entry table allows; it runs once per successful command,
     * after all four lines are added.
     */
    private static void sendMessages86(APIPlayer apiPlayer, List list) {
        try {
            linked(87, sendMessagesType()).getTarget().invokeExact(apiPlayer, list);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String playerName47(APIPlayer apiPlayer) {
        try {
            return (String) linked(48, playerNameType()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String toStringOf74(StringBuilder builder) {
        try {
            return (String) linked(75, builderToStringType()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 71 starts the author loop; it is handed the authors List chosen by the branch, typed as
     * List to match iteratorType.
     */
    private static Iterator iteratorOf70(List list) {
        try {
            return (Iterator) linked(71, iteratorType()).getTarget().invokeExact(list);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
}
