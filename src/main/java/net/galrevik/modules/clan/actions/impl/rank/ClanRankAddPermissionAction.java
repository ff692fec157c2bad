/*
 * Adds the Permission found by findPermission to the Rank found by findRank and saves it through
 * saveRank, after a chain of checks that each reply to the acting player and stop at the first
 * failure. The constructor stores the player and both names, passing each name through a
 * String-to-String call first. perform then calls isInClan, hasPermission, findPermission,
 * findRank and rankHasPermission in that order, and only when all pass does it call
 * addPermissionToRank, saveRank and a confirming message. Every call outside plain Java goes
 * through a private static wrapper that links a call site on first use through a bootstrap method
 * and caches it in one cell of the shared Linkage table. The static initializer must build the
 * integer table first, then the texts, then the call-site specs and field types, because each
 * later table is sized or indexed by the earlier ones.
 */
package net.galrevik.modules.clan.actions.impl.rank;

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

import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.Permission;
import net.galrevik.modules.clan.model.Rank;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Subclass of ClanAction whose only override is perform. All the tables, wrappers and the Linkage
 * cache below are static, so every instance shares one set of linked call sites and decoded texts.
 */
public class ClanRankAddPermissionAction extends ClanAction {

    /**
     * Set once by the constructor. perform never reads this field directly: it gets the acting
     * player from the getPlayer wrappers, each of which receives this action and returns an
     * APIPlayer.
     */
    public final APIPlayer apiPlayer;
    /**
     * Holds what normalizeName returned for the constructor argument, not the raw argument.
     * perform reaches it only through getRankName, which takes this action and returns a String.
     */
    public final String rankName;
    /**
     * Holds what normalizeName2 returned for the constructor argument. findPermission later
     * receives whatever getPermissionName yields for this action.
     */
    public final String permissionName;

    /**
     * The static block has already run by the time any constructor runs, so the name wrappers find
     * every table filled. If cell 63 or 64 fails to link, the stored LinkageError is thrown here,
     * so construction itself can fail.
     */
    public ClanRankAddPermissionAction(APIPlayer apiPlayer, String rankName, String permissionName) {
        this.apiPlayer = apiPlayer;
        this.rankName = normalizeName(rankName);
        this.permissionName = normalizeName2(permissionName);
    }

    @Override
    public void perform() {
        // First gate. When isInClan returns false for this action's player, the player gets a
        // message of their own name followed by text entry intConstants[0], and nothing else runs.
        if (!isInClan(getPlayer(this))) {
            // The nested calls run from the inside out. A fresh StringBuilder first gets the
            // player name through appendText2, then the fixed text through appendText, and
            // builderToString turns the result into the String that sendMessage delivers.
            sendMessage(getPlayer2(this), builderToString(appendText(appendText2(new StringBuilder(), getPlayerName(getPlayer3(this))), stringConstants[intConstants[0]])));
            return;
        }
        // The Clan fetched here is passed to both hasPermission and findRank, so both checks work
        // on the same object.
        Clan clan = getClan(getPlayer4(this));
        // Second gate. hasPermission receives the clan, the player and the Permission returned by
        // the no-argument getPermissionSetting. A false result sends text entry intConstants[1]
        // and returns.
        if (!hasPermission(clan, getPlayer5(this), getPermissionSetting())) {
            sendMessage2(getPlayer6(this), builderToString2(appendText3(appendText4(new StringBuilder(), getPlayerName2(getPlayer7(this))), stringConstants[intConstants[1]])));
            return;
        }
        // Looks up the permission by the stored name, read back through getPermissionName. A null
        // result is the only not-found signal this method checks, and it is answered with text
        // entry intConstants[2].
        Permission permission = findPermission(getPermissionName(this));
        if (permission == null) {
            sendMessage3(getPlayer8(this), builderToString3(appendText5(appendText6(new StringBuilder(), getPlayerName3(getPlayer9(this))), stringConstants[intConstants[2]])));
            return;
        }
        // The rank lookup is scoped to the clan fetched above and keyed by the stored rank name. A
        // null result sends text entry intConstants[3].
        Rank rank = findRank(clan, getRankName(this));
        if (rank == null) {
            sendMessage4(getPlayer10(this), builderToString4(appendText7(appendText8(new StringBuilder(), getPlayerName4(getPlayer11(this))), stringConstants[intConstants[3]])));
            return;
        }
        // If the rank already holds the permission, the player is told with text entry
        // intConstants[4] and the rank is left untouched, so a repeated request stops here before
        // addPermissionToRank.
        if (rankHasPermission(rank, permission)) {
            sendMessage5(getPlayer12(this), builderToString5(appendText9(appendText10(new StringBuilder(), getPlayerName5(getPlayer13(this))), stringConstants[intConstants[4]])));
            return;
        }
        // The change is made first and saved second, with no check between them. If saveRank
        // throws, the rank object already carries the new permission and the confirmation below is
        // not sent.
        addPermissionToRank(rank, permission);
        saveRank(rank);
        // Builds the confirmation from, in order: the player name, entry intConstants[5], the rank
        // name from getRankName2, entry intConstants[6], the permission name from
        // getPermissionName2, and entry intConstants[7]. The innermost call, appendText16, appends
        // first and the outermost, appendText11, appends last.
        sendMessage6(getPlayer14(this), builderToString6(appendText11(appendText12(appendText13(appendText14(appendText15(appendText16(new StringBuilder(), getPlayerName6(getPlayer15(this))), stringConstants[intConstants[5]]), getRankName2(rank)), stringConstants[intConstants[6]]), getPermissionName2(permission)), stringConstants[intConstants[7]])));
    }

    /**
     * Index table filled first by initIntConstants. Nearly every array size and index in this
     * class reads from here, including the text entries perform sends, so moving an entry means
     * updating every reader.
     */
    private static int[] intConstants;
    /**
     * Texts decoded once when the class initializes; the array length is intConstants[29]. The
     * decode helpers return null on any exception, so a failed decode leaves null in its slot.
     */
    private static String[] stringConstants;
    /**
     * One spec string per call-site index. bootstrap splits each spec into an owner class name, a
     * member name, a descriptor or type index, and a kind marker. The entries are copies taken
     * from stringConstants.
     */
    private static String[] bootstrapSpecs;
    /**
     * Field types for getter and setter specs, chosen by the number parsed from the third spec
     * part. Filled with APIPlayer, String and Permission.
     */
    private static Class[] classConstants;

    /**
     * Fills 30 slots from constant expressions. Slots 1, 2 and 3 are the lengths of one-, two- and
     * three-space strings, which gives 1, 2 and 3. This method reads no other table, so it has to
     * run before the other two builders, which index by these slots.
     */
    private static void initIntConstants() {
        ClanRankAddPermissionAction.intConstants = new int[30];
        ClanRankAddPermissionAction.intConstants[0] = (108 ^ 47) & ~(16 ^ 83);
        ClanRankAddPermissionAction.intConstants[1] = " ".length();
        ClanRankAddPermissionAction.intConstants[2] = "  ".length();
        ClanRankAddPermissionAction.intConstants[3] = "   ".length();
        ClanRankAddPermissionAction.intConstants[4] = (82 + 71 - 66 + 51 ^ 83 + 68 - 100 + 91);
        ClanRankAddPermissionAction.intConstants[5] = (106 ^ 56 ^ (24 ^ 79));
        ClanRankAddPermissionAction.intConstants[6] = (8 + 3 - -25 + 95 ^ 105 + 104 - 201 + 125);
        ClanRankAddPermissionAction.intConstants[7] = (57 ^ 62);
        ClanRankAddPermissionAction.intConstants[8] = (179 ^ 129 ^ (37 ^ 31));
        ClanRankAddPermissionAction.intConstants[9] = (97 ^ 117);
        ClanRankAddPermissionAction.intConstants[10] = ((62 ^ 115) & ~(139 ^ 198) ^ (129 ^ 143));
        ClanRankAddPermissionAction.intConstants[11] = (54 + 19 - -76 + 13 ^ 91 + 17 - 22 + 85);
        ClanRankAddPermissionAction.intConstants[12] = (176 ^ 188);
        ClanRankAddPermissionAction.intConstants[13] = (2 ^ 8);
        ClanRankAddPermissionAction.intConstants[14] = (33 + 99 - 39 + 49 ^ 112 + 99 - 110 + 30);
        ClanRankAddPermissionAction.intConstants[15] = (33 ^ 121 ^ (103 ^ 52));
        ClanRankAddPermissionAction.intConstants[16] = (130 ^ 147);
        ClanRankAddPermissionAction.intConstants[17] = (125 ^ 111);
        ClanRankAddPermissionAction.intConstants[18] = (145 ^ 158);
        ClanRankAddPermissionAction.intConstants[19] = (53 ^ 37);
        ClanRankAddPermissionAction.intConstants[20] = (37 ^ 54);
        ClanRankAddPermissionAction.intConstants[21] = (163 ^ 182);
        ClanRankAddPermissionAction.intConstants[22] = (25 + 74 - -6 + 39 ^ 72 + 11 - 6 + 57);
        ClanRankAddPermissionAction.intConstants[23] = (173 + 61 - 68 + 20 ^ 58 + 71 - 115 + 159);
        ClanRankAddPermissionAction.intConstants[24] = (201 ^ 187 ^ (43 ^ 65));
        ClanRankAddPermissionAction.intConstants[25] = (42 ^ 51);
        ClanRankAddPermissionAction.intConstants[26] = (21 + 37 - 0 + 97 ^ 73 + 33 - -18 + 5);
        ClanRankAddPermissionAction.intConstants[27] = (73 ^ 82);
        ClanRankAddPermissionAction.intConstants[28] = (103 ^ 93 ^ (34 ^ 4));
        ClanRankAddPermissionAction.intConstants[29] = (3 ^ 30);
    }

    /**
     * Decodes each entry with one of three helpers and stores it under an index read from
     * intConstants. The writes are not in index order, so an entry's slot is set by its
     * intConstants index, not by its place in this list.
     */
    private static void initStringConstants() {
        // The size comes from intConstants[29], the one slot of the index table that this method
        // does not use as an index.
        ClanRankAddPermissionAction.stringConstants = new String[ClanRankAddPermissionAction.intConstants[29]];
        // Each helper takes an encoded text and a key. decodeDes and decodeDesPlain decrypt with a
        // block cipher, while decodeXor XORs characters against the key.
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[0]] = decodeDes("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[1]] = decodeDes("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[2]] = decodeDes("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[3]] = decodeXor("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[4]] = decodeDesPlain("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[5]] = decodeXor("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[6]] = decodeXor("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[7]] = decodeXor("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[8]] = decodeDes("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[11]] = decodeXor("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[13]] = decodeXor("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[15]] = decodeDesPlain("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[12]] = decodeXor("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[14]] = decodeDes("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[10]] = decodeXor("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[18]] = decodeXor("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[19]] = decodeDes("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[16]] = decodeXor("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[17]] = decodeDes("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[20]] = decodeXor("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[9]] = decodeDes("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[21]] = decodeXor("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[22]] = decodeDesPlain("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[23]] = decodeXor("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[24]] = decodeDes("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[25]] = decodeXor("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[26]] = decodeDes("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[27]] = decodeXor("", "");
        ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[28]] = decodeXor("", "");
    }

    /**
     * Copies decoded texts into the spec table under a second arrangement of indices, then builds
     * classConstants. It reads stringConstants, so it must run after initStringConstants.
     */
    private static void initBootstrapSpecs() {
        // The size comes from intConstants[9]. bootstrap parses its name argument as an index into
        // this array.
        ClanRankAddPermissionAction.bootstrapSpecs = new String[ClanRankAddPermissionAction.intConstants[9]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[10]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[11]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[12]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[13]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[14]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[15]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[4]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[12]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[5]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[14]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[16]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[10]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[17]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[18]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[3]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[19]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[6]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[16]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[13]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[17]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[18]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[20]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[20]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[9]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[11]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[21]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[7]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[22]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[8]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[23]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[19]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[24]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[15]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[25]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[2]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[26]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[1]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[27]];
        ClanRankAddPermissionAction.bootstrapSpecs[ClanRankAddPermissionAction.intConstants[0]] = ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[28]];
        // classConstants has three slots, because intConstants[3] is the length of a three-space
        // string. Slots 1 and 2 get String and Permission.
        ClanRankAddPermissionAction.classConstants = new Class[ClanRankAddPermissionAction.intConstants[3]];
        ClanRankAddPermissionAction.classConstants[ClanRankAddPermissionAction.intConstants[1]] = String.class;
        ClanRankAddPermissionAction.classConstants[ClanRankAddPermissionAction.intConstants[2]] = Permission.class;
        // APIPlayer goes in the slot at intConstants[0], the index among the three not filled
        // above.
        ClanRankAddPermissionAction.classConstants[ClanRankAddPermissionAction.intConstants[0]] = APIPlayer.class;
    }

    /**
     * Runs the three builders in the order they depend on: integers, then texts, then specs and
     * field types.
     */
    private static void initSyntheticCache() {
        initIntConstants();
        initStringConstants();
        initBootstrapSpecs();
    }

    // Base64-decodes the input, then XORs it with the repeating key.
    private static String decodeXor(final String obj, final String key) {
        // The decoded bytes are read as UTF-8 before the XOR, so the XOR acts on chars, not bytes.
        // With a one-character key 'k' (107), for example, a decoded 'A' (65) becomes 65 ^ 107 =
        // 42, the char '*'.
        final String s2 = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        // The key position starts at intConstants[0] and moves forward once per char. XOR is its
        // own inverse, so running the result through again with the same key and the same start
        // restores the input.
        int i = ClanRankAddPermissionAction.intConstants[0];
        for (char c : s2.toCharArray()) {
            // Taking i modulo the key length wraps the position, so a key shorter than the text
            // repeats from its start.
            sb.append((char)(c ^ charArray[i % charArray.length]));
            ++i;
        }
        return String.valueOf(sb);
    }

    static {
        initSyntheticCache();
    }

    private static String decodeDes(final String obj, final String key) {
        try {
            // The key bytes are a digest of the key text, cut or zero-padded by Arrays.copyOf to
            // intConstants[8] bytes, then wrapped as a DES key.
            final SecretKeySpec key2 = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ClanRankAddPermissionAction.intConstants[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // The mode intConstants[2] is 2, the value of Cipher.DECRYPT_MODE, so this call
            // decrypts the Base64-decoded input.
            instance.init(ClanRankAddPermissionAction.intConstants[2], key2);
            // The decrypted bytes are read back as UTF-8, the same charset used to encode the
            // input before Base64 decoding.
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure, from the digest lookup to a padding error in doFinal, is printed and
            // turned into null, and that null is what lands in stringConstants.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Decrypts like decodeDes, except that the whole digest becomes the key, with no cut to a
     * fixed length, and the key and cipher algorithm names come from the literals here rather than
     * a fixed DES.
     */
    private static String decodeDesPlain(final String obj, final String key) {
        try {
            final SecretKeySpec key2 = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // Uses the same decrypt mode as decodeDes, read from intConstants[2].
            instance.init(ClanRankAddPermissionAction.intConstants[2], key2);
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // As in decodeDes, failure is printed and null returned to the caller, which stores it
            // as the table entry.
            ex.printStackTrace();
            return null;
        }
    }

    // Resolves a call site from its spec: owner class, member name, descriptor or type index, and a kind marker whose length picks the lookup.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        // The name argument is parsed as an index into bootstrapSpecs, and the chosen spec is
        // split on the separator text held in stringConstants[intConstants[8]].
        try {
            final String[] split = ClanRankAddPermissionAction.bootstrapSpecs[Integer.parseInt(s)].split(ClanRankAddPermissionAction.stringConstants[ClanRankAddPermissionAction.intConstants[8]]);
            // The owner class is loaded by name through Class.forName, which also initializes it.
            final Class<?> forName = Class.forName(split[ClanRankAddPermissionAction.intConstants[0]]);
            final String value = split[ClanRankAddPermissionAction.intConstants[1]];
            MethodHandle methodHandle = null;
            // Only the length of the fourth part counts, not its characters. A length of 2 means a
            // virtual method and a shorter one a static method. Length 3 means an instance getter,
            // length intConstants[4] a static getter, length intConstants[5] a setter, and any
            // other length a static setter.
            final int length = split[ClanRankAddPermissionAction.intConstants[3]].length();
            if (length <= ClanRankAddPermissionAction.intConstants[2]) {
                // For methods, the third part is a method descriptor. It is resolved with this
                // class's loader, so the types it names resolve the same way as this class's own
                // references.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[ClanRankAddPermissionAction.intConstants[2]], ClanRankAddPermissionAction.class.getClassLoader());
                if (length == ClanRankAddPermissionAction.intConstants[2]) {
                    methodHandle = lookup.findVirtual(forName, value, fromMethodDescriptorString);
                }
                else {
                    methodHandle = lookup.findStatic(forName, value, fromMethodDescriptorString);
                }
            }
            else {
                // For fields, the third part is a number that picks the field type from
                // classConstants.
                final Class clazz = ClanRankAddPermissionAction.classConstants[Integer.parseInt(split[ClanRankAddPermissionAction.intConstants[2]])];
                if (length == ClanRankAddPermissionAction.intConstants[3]) {
                    methodHandle = lookup.findGetter(forName, value, clazz);
                }
                else if (length == ClanRankAddPermissionAction.intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(forName, value, clazz);
                }
                else if (length == ClanRankAddPermissionAction.intConstants[5]) {
                    methodHandle = lookup.findSetter(forName, value, clazz);
                }
                else {
                    methodHandle = lookup.findStaticSetter(forName, value, clazz);
                }
            }
            // A ConstantCallSite fixes the target, so every later getTarget returns this same
            // handle.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // On failure this returns null. Linkage.site then rejects null as not a CallSite and
            // raises a BootstrapMethodError, which the calling wrapper stores in its cell.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Cell 0 caches the call site for isInClan, typed (APIPlayer)boolean by methodType1. The first
     * call builds it through bootstrapHandle and Linkage.site. If linking fails, the LinkageError
     * is stored instead, and every later call rethrows it from get rather than trying again.
     */
    private static boolean isInClan(final APIPlayer obj) {
        Linkage value = Linkage.cells.get(0);
        if (value == null) {
            try {
                value = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType1()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact static type. The boolean cast and the APIPlayer argument
            // must stay as written to match methodType1; changing either one fails with
            // WrongMethodTypeException.
            return (boolean)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            // Linkage.pass rethrows whatever the target threw, checked or unchecked, without
            // wrapping it.
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 1 holds a MethodHandle, not a call site. It is a static method of this class with the
     * type from bootstrapMethodType, (Lookup, String, MethodType) returning CallSite, which is the
     * shape of bootstrap above. Every wrapper calls this before linking its own cell.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage value = Linkage.cells.get(1);
        if (value == null) {
            try {
                value = Linkage.keep(1, MethodHandles.lookup().findStatic(ClanRankAddPermissionAction.class, "", bootstrapMethodType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective lookup errors are turned into the matching LinkageError by
                // Linkage.failure, so they can be cached like any other link failure.
                value = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError error) {
                value = Linkage.keep(1, null, error);
            }
        }
        // If the lookup failed, get throws the stored error here. The calling wrapper's catch then
        // stores that same error in the wrapper's own cell as well.
        return (MethodHandle)value.get();
    }

    /**
     * The type every bootstrap target must have. Linkage.site passes exactly three arguments in
     * this order: the lookup, the name and the requested type.
     */
    private static MethodType bootstrapMethodType() {
        final Class<?>[] array = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, array);
    }

    /**
     * (APIPlayer)boolean, used only by isInClan.
     */
    private static MethodType methodType1() {
        final Class<?>[] array2 = {APIPlayer.class};
        return MethodType.methodType(Boolean.TYPE, array2);
    }

    /**
     * Cell 2. This is the first of fifteen getPlayer wrappers. All of them share methodType2, but
     * each owns a separate cell and therefore links its own call site from its own spec.
     */
    private static APIPlayer getPlayer(final ClanRankAddPermissionAction obj) {
        Linkage value = Linkage.cells.get(2);
        if (value == null) {
            try {
                value = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(2, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (ClanRankAddPermissionAction)APIPlayer, shared by getPlayer through getPlayer15. Each takes
     * this action and yields the player that perform addresses.
     */
    private static MethodType methodType2() {
        final Class<?>[] array = {ClanRankAddPermissionAction.class};
        return MethodType.methodType(APIPlayer.class, array);
    }

    /**
     * Cell 3. This sends the reply for a false isInClan. Its target returns nothing, and any
     * exception it throws reaches perform through Linkage.pass.
     */
    private static void sendMessage(final APIPlayer p0, final String p1) {
        Linkage value = Linkage.cells.get(3);
        if (value == null) {
            try {
                value = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (APIPlayer, String)void, shared by the six sendMessage wrappers.
     */
    private static MethodType methodType3() {
        final Class<?>[] array = {APIPlayer.class, String.class};
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Cell 4. It supplies the recipient of the first failure reply, as a separate call from the
     * getPlayer3 call that supplies the name.
     */
    private static APIPlayer getPlayer2(final ClanRankAddPermissionAction obj) {
        Linkage value = Linkage.cells.get(4);
        if (value == null) {
            try {
                value = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(4, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 5. It turns the first failure reply's builder into the String sent to the player.
     */
    private static String builderToString(final StringBuilder obj) {
        Linkage value = Linkage.cells.get(5);
        if (value == null) {
            try {
                value = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (StringBuilder)String, shared by the six builderToString wrappers.
     */
    private static MethodType methodType4() {
        final Class<?>[] array = {StringBuilder.class};
        return MethodType.methodType(String.class, array);
    }

    /**
     * Cell 6. It appends the fixed text after the player name in the first failure reply and
     * returns the builder so the calls can nest.
     */
    private static StringBuilder appendText(final StringBuilder p0, final String p1) {
        Linkage value = Linkage.cells.get(6);
        if (value == null) {
            try {
                value = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(6, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (StringBuilder, String)StringBuilder, shared by all sixteen appendText wrappers. Because the
     * builder is returned, the calls can be nested.
     */
    private static MethodType methodType5() {
        final Class<?>[] array = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, array);
    }

    /**
     * Cell 7. It appends the player name to a fresh builder in the first failure reply.
     */
    private static StringBuilder appendText2(final StringBuilder p0, final String p1) {
        Linkage value = Linkage.cells.get(7);
        if (value == null) {
            try {
                value = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 8. It gives the player name used at the start of the first failure reply.
     */
    private static String getPlayerName(final APIPlayer obj) {
        Linkage value = Linkage.cells.get(8);
        if (value == null) {
            try {
                value = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType6()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (APIPlayer)String, shared by the six getPlayerName wrappers.
     */
    private static MethodType methodType6() {
        final Class<?>[] array = {APIPlayer.class};
        return MethodType.methodType(String.class, array);
    }

    /**
     * Cell 9. It supplies the player whose name opens the first failure reply.
     */
    private static APIPlayer getPlayer3(final ClanRankAddPermissionAction obj) {
        Linkage value = Linkage.cells.get(9);
        if (value == null) {
            try {
                value = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(9, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 10. It returns the Clan used by hasPermission and findRank in perform; the type comes
     * from methodType7.
     */
    private static Clan getClan(final APIPlayer obj) {
        Linkage value = Linkage.cells.get(10);
        if (value == null) {
            try {
                value = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType7()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Clan)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (APIPlayer)Clan, used only by getClan.
     */
    private static MethodType methodType7() {
        final Class<?>[] array = {APIPlayer.class};
        return MethodType.methodType(Clan.class, array);
    }

    /**
     * Cell 11. It supplies the player passed to getClan.
     */
    private static APIPlayer getPlayer4(final ClanRankAddPermissionAction obj) {
        Linkage value = Linkage.cells.get(11);
        if (value == null) {
            try {
                value = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(11, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 12. It takes the clan, the player and a Permission and returns the boolean behind
     * perform's second gate.
     */
    private static boolean hasPermission(final Clan p0, final APIPlayer p1, final Permission p2) {
        Linkage value = Linkage.cells.get(12);
        if (value == null) {
            try {
                value = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType8()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(12, null, error);
            }
        }
        try {
            return (boolean)((CallSite)value.get()).getTarget().invokeExact(p0, p1, p2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Clan, APIPlayer, Permission)boolean. The argument order here must match the invokeExact
     * call in hasPermission exactly.
     */
    private static MethodType methodType8() {
        final Class<?>[] array = {Clan.class, APIPlayer.class, Permission.class};
        return MethodType.methodType(Boolean.TYPE, array);
    }

    /**
     * Cell 13. It supplies the player passed to hasPermission.
     */
    private static APIPlayer getPlayer5(final ClanRankAddPermissionAction obj) {
        Linkage value = Linkage.cells.get(13);
        if (value == null) {
            try {
                value = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(13, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 14. This wrapper takes no arguments, so invokeExact below is called with none, and its
     * target returns the Permission handed to hasPermission.
     */
    private static Permission getPermissionSetting() {
        Linkage value = Linkage.cells.get(14);
        if (value == null) {
            try {
                value = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType9()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(14, null, error);
            }
        }
        try {
            return (Permission)((CallSite)value.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The parameter array is empty, so the linked target must accept no arguments, as a static
     * getter or a static no-argument method does.
     */
    private static MethodType methodType9() {
        final Class<?>[] array = {};
        return MethodType.methodType(Permission.class, array);
    }

    /**
     * Cell 15. It sends the reply when hasPermission returns false.
     */
    private static void sendMessage2(final APIPlayer p0, final String p1) {
        Linkage value = Linkage.cells.get(15);
        if (value == null) {
            try {
                value = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(15, null, error);
            }
        }
        try {
            ((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 16. It supplies the recipient of the second failure reply.
     */
    private static APIPlayer getPlayer6(final ClanRankAddPermissionAction obj) {
        Linkage value = Linkage.cells.get(16);
        if (value == null) {
            try {
                value = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(16, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 17. It finishes the second failure reply's builder.
     */
    private static String builderToString2(final StringBuilder obj) {
        Linkage value = Linkage.cells.get(17);
        if (value == null) {
            try {
                value = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 18. It appends text entry intConstants[1] after the name in the second failure reply.
     */
    private static StringBuilder appendText3(final StringBuilder p0, final String p1) {
        Linkage value = Linkage.cells.get(18);
        if (value == null) {
            try {
                value = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(18, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 19. It appends the player name to a fresh builder for the second failure reply.
     */
    private static StringBuilder appendText4(final StringBuilder p0, final String p1) {
        Linkage value = Linkage.cells.get(19);
        if (value == null) {
            try {
                value = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(19, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 20. It gives the name that opens the second failure reply.
     */
    private static String getPlayerName2(final APIPlayer obj) {
        Linkage value = Linkage.cells.get(20);
        if (value == null) {
            try {
                value = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType6()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 21. It supplies the player whose name opens the second failure reply.
     */
    private static APIPlayer getPlayer7(final ClanRankAddPermissionAction obj) {
        Linkage value = Linkage.cells.get(21);
        if (value == null) {
            try {
                value = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(21, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 22. It maps a permission name to a Permission, and perform treats a null result as not
     * found.
     */
    private static Permission findPermission(final String obj) {
        Linkage value = Linkage.cells.get(22);
        if (value == null) {
            try {
                value = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType10()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Permission)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (String)Permission, used only by findPermission.
     */
    private static MethodType methodType10() {
        final Class<?>[] array = {String.class};
        return MethodType.methodType(Permission.class, array);
    }

    /**
     * Cell 23. It returns the stored permission name for this action, which is what findPermission
     * searches for.
     */
    private static String getPermissionName(final ClanRankAddPermissionAction obj) {
        Linkage value = Linkage.cells.get(23);
        if (value == null) {
            try {
                value = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType11()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (ClanRankAddPermissionAction)String, shared by getPermissionName and getRankName, each of
     * which reads a name from the action.
     */
    private static MethodType methodType11() {
        final Class<?>[] array = {ClanRankAddPermissionAction.class};
        return MethodType.methodType(String.class, array);
    }

    /**
     * Cell 24. It sends the reply when findPermission returns null.
     */
    private static void sendMessage3(final APIPlayer p0, final String p1) {
        Linkage value = Linkage.cells.get(24);
        if (value == null) {
            try {
                value = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(24, null, error);
            }
        }
        try {
            ((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 25. It supplies the recipient of the reply for a missing permission.
     */
    private static APIPlayer getPlayer8(final ClanRankAddPermissionAction obj) {
        Linkage value = Linkage.cells.get(25);
        if (value == null) {
            try {
                value = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(25, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 26. It finishes the missing-permission reply.
     */
    private static String builderToString3(final StringBuilder obj) {
        Linkage value = Linkage.cells.get(26);
        if (value == null) {
            try {
                value = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(26, null, error);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 27. It appends text entry intConstants[2] after the name.
     */
    private static StringBuilder appendText5(final StringBuilder p0, final String p1) {
        Linkage value = Linkage.cells.get(27);
        if (value == null) {
            try {
                value = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(27, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 28. It appends the player name to a fresh builder for the missing-permission reply.
     */
    private static StringBuilder appendText6(final StringBuilder p0, final String p1) {
        Linkage value = Linkage.cells.get(28);
        if (value == null) {
            try {
                value = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(28, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 29. It gives the name that opens the missing-permission reply.
     */
    private static String getPlayerName3(final APIPlayer obj) {
        Linkage value = Linkage.cells.get(29);
        if (value == null) {
            try {
                value = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType6()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(29, null, error);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 30. It supplies the player whose name opens the missing-permission reply.
     */
    private static APIPlayer getPlayer9(final ClanRankAddPermissionAction obj) {
        Linkage value = Linkage.cells.get(30);
        if (value == null) {
            try {
                value = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(30, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 31. It finds a Rank in the given clan by name, and perform treats null as not found.
     */
    private static Rank findRank(final Clan p0, final String p1) {
        Linkage value = Linkage.cells.get(31);
        if (value == null) {
            try {
                value = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(31, null, error);
            }
        }
        try {
            return (Rank)((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Clan, String)Rank, used only by findRank.
     */
    private static MethodType methodType12() {
        final Class<?>[] array = {Clan.class, String.class};
        return MethodType.methodType(Rank.class, array);
    }

    /**
     * Cell 32. It returns the stored rank name for this action, which is the key findRank
     * receives.
     */
    private static String getRankName(final ClanRankAddPermissionAction obj) {
        Linkage value = Linkage.cells.get(32);
        if (value == null) {
            try {
                value = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType11()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(32, null, error);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 33. It sends the reply when findRank returns null.
     */
    private static void sendMessage4(final APIPlayer p0, final String p1) {
        Linkage value = Linkage.cells.get(33);
        if (value == null) {
            try {
                value = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(33, null, error);
            }
        }
        try {
            ((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 34. It supplies the recipient of the missing-rank reply.
     */
    private static APIPlayer getPlayer10(final ClanRankAddPermissionAction obj) {
        Linkage value = Linkage.cells.get(34);
        if (value == null) {
            try {
                value = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(34, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 35. It finishes the missing-rank reply.
     */
    private static String builderToString4(final StringBuilder obj) {
        Linkage value = Linkage.cells.get(35);
        if (value == null) {
            try {
                value = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(35, null, error);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 36. It appends text entry intConstants[3] after the name.
     */
    private static StringBuilder appendText7(final StringBuilder p0, final String p1) {
        Linkage value = Linkage.cells.get(36);
        if (value == null) {
            try {
                value = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(36, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 37. It appends the player name to a fresh builder for the missing-rank reply.
     */
    private static StringBuilder appendText8(final StringBuilder p0, final String p1) {
        Linkage value = Linkage.cells.get(37);
        if (value == null) {
            try {
                value = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(37, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 38. It gives the name that opens the missing-rank reply.
     */
    private static String getPlayerName4(final APIPlayer obj) {
        Linkage value = Linkage.cells.get(38);
        if (value == null) {
            try {
                value = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType6()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(38, null, error);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 39. It supplies the player whose name opens the missing-rank reply.
     */
    private static APIPlayer getPlayer11(final ClanRankAddPermissionAction obj) {
        Linkage value = Linkage.cells.get(39);
        if (value == null) {
            try {
                value = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(39, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 40. Its boolean decides whether perform stops before changing the rank.
     */
    private static boolean rankHasPermission(final Rank p0, final Permission p1) {
        Linkage value = Linkage.cells.get(40);
        if (value == null) {
            try {
                value = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType13()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(40, null, error);
            }
        }
        try {
            return (boolean)((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Rank, Permission)boolean. The parameters match methodType14, but the return type differs,
     * so cells 40 and 48 cannot link to the same target.
     */
    private static MethodType methodType13() {
        final Class<?>[] array = {Rank.class, Permission.class};
        return MethodType.methodType(Boolean.TYPE, array);
    }

    /**
     * Cell 41. It sends the reply for a permission the rank already holds.
     */
    private static void sendMessage5(final APIPlayer p0, final String p1) {
        Linkage value = Linkage.cells.get(41);
        if (value == null) {
            try {
                value = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(41, null, error);
            }
        }
        try {
            ((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 42. It supplies the recipient of the already-held reply.
     */
    private static APIPlayer getPlayer12(final ClanRankAddPermissionAction obj) {
        Linkage value = Linkage.cells.get(42);
        if (value == null) {
            try {
                value = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(42, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 43. It finishes the already-held reply.
     */
    private static String builderToString5(final StringBuilder obj) {
        Linkage value = Linkage.cells.get(43);
        if (value == null) {
            try {
                value = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(43, null, error);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 44. It appends text entry intConstants[4] after the name.
     */
    private static StringBuilder appendText9(final StringBuilder p0, final String p1) {
        Linkage value = Linkage.cells.get(44);
        if (value == null) {
            try {
                value = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(44, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 45. It appends the player name to a fresh builder for the already-held reply.
     */
    private static StringBuilder appendText10(final StringBuilder p0, final String p1) {
        Linkage value = Linkage.cells.get(45);
        if (value == null) {
            try {
                value = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(45, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 46. It gives the name that opens the already-held reply.
     */
    private static String getPlayerName5(final APIPlayer obj) {
        Linkage value = Linkage.cells.get(46);
        if (value == null) {
            try {
                value = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType6()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(46, null, error);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 47. It supplies the player whose name opens the already-held reply.
     */
    private static APIPlayer getPlayer13(final ClanRankAddPermissionAction obj) {
        Linkage value = Linkage.cells.get(47);
        if (value == null) {
            try {
                value = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(47, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 48. This is the only wrapper in perform that changes the rank, and it runs only after
     * every check has passed.
     */
    private static void addPermissionToRank(final Rank p0, final Permission p1) {
        Linkage value = Linkage.cells.get(48);
        if (value == null) {
            try {
                value = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType14()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(48, null, error);
            }
        }
        try {
            ((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Rank, Permission)void, used only by addPermissionToRank.
     */
    private static MethodType methodType14() {
        final Class<?>[] array = {Rank.class, Permission.class};
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Cell 49. It runs right after addPermissionToRank, with the same Rank object.
     */
    private static void saveRank(final Rank obj) {
        Linkage value = Linkage.cells.get(49);
        if (value == null) {
            try {
                value = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType15()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(49, null, error);
            }
        }
        try {
            ((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Rank)void, used only by saveRank.
     */
    private static MethodType methodType15() {
        final Class<?>[] array = {Rank.class};
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Cell 50. It sends the confirmation after the rank has been saved.
     */
    private static void sendMessage6(final APIPlayer p0, final String p1) {
        Linkage value = Linkage.cells.get(50);
        if (value == null) {
            try {
                value = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(50, null, error);
            }
        }
        try {
            ((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 51. It supplies the recipient of the confirmation.
     */
    private static APIPlayer getPlayer14(final ClanRankAddPermissionAction obj) {
        Linkage value = Linkage.cells.get(51);
        if (value == null) {
            try {
                value = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(51, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 52. It turns the six-part confirmation builder into its String.
     */
    private static String builderToString6(final StringBuilder obj) {
        Linkage value = Linkage.cells.get(52);
        if (value == null) {
            try {
                value = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(52, null, error);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 53. It runs last in the confirmation chain and appends entry intConstants[7].
     */
    private static StringBuilder appendText11(final StringBuilder p0, final String p1) {
        Linkage value = Linkage.cells.get(53);
        if (value == null) {
            try {
                value = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(53, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 54. It appends the permission name from getPermissionName2.
     */
    private static StringBuilder appendText12(final StringBuilder p0, final String p1) {
        Linkage value = Linkage.cells.get(54);
        if (value == null) {
            try {
                value = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(54, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 55. It appends entry intConstants[6] between the rank name and the permission name.
     */
    private static StringBuilder appendText13(final StringBuilder p0, final String p1) {
        Linkage value = Linkage.cells.get(55);
        if (value == null) {
            try {
                value = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(55, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 56. It appends the rank name from getRankName2.
     */
    private static StringBuilder appendText14(final StringBuilder p0, final String p1) {
        Linkage value = Linkage.cells.get(56);
        if (value == null) {
            try {
                value = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(56, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 57. It appends entry intConstants[5] after the player name.
     */
    private static StringBuilder appendText15(final StringBuilder p0, final String p1) {
        Linkage value = Linkage.cells.get(57);
        if (value == null) {
            try {
                value = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(57, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 58. It runs first in the confirmation chain and puts the player name into a fresh
     * builder.
     */
    private static StringBuilder appendText16(final StringBuilder p0, final String p1) {
        Linkage value = Linkage.cells.get(58);
        if (value == null) {
            try {
                value = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(58, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)value.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 59. It gives the name that opens the confirmation.
     */
    private static String getPlayerName6(final APIPlayer obj) {
        Linkage value = Linkage.cells.get(59);
        if (value == null) {
            try {
                value = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType6()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(59, null, error);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 60. It supplies the player whose name opens the confirmation.
     */
    private static APIPlayer getPlayer15(final ClanRankAddPermissionAction obj) {
        Linkage value = Linkage.cells.get(60);
        if (value == null) {
            try {
                value = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(60, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 61. It takes the found Rank rather than this action, so the confirmation shows the name
     * that getRankName2 reads from the rank object.
     */
    private static String getRankName2(final Rank obj) {
        Linkage value = Linkage.cells.get(61);
        if (value == null) {
            try {
                value = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType16()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(61, null, error);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Rank)String, used only by getRankName2.
     */
    private static MethodType methodType16() {
        final Class<?>[] array = {Rank.class};
        return MethodType.methodType(String.class, array);
    }

    /**
     * Cell 62. It takes the found Permission rather than this action, so the confirmation shows
     * the name read from that object.
     */
    private static String getPermissionName2(final Permission obj) {
        Linkage value = Linkage.cells.get(62);
        if (value == null) {
            try {
                value = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType17()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(62, null, error);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Permission)String, used only by getPermissionName2.
     */
    private static MethodType methodType17() {
        final Class<?>[] array = {Permission.class};
        return MethodType.methodType(String.class, array);
    }

    /**
     * Cell 63. It is called from the constructor on the rank name, so it may be the first wrapper
     * to run and the one that triggers Linkage's class initialization.
     */
    private static String normalizeName(final String obj) {
        Linkage value = Linkage.cells.get(63);
        if (value == null) {
            try {
                value = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType18()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(63, null, error);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (String)String, shared by normalizeName and normalizeName2.
     */
    private static MethodType methodType18() {
        final Class<?>[] array = {String.class};
        return MethodType.methodType(String.class, array);
    }

    /**
     * Cell 64, the last of the 65 cells. It is called from the constructor on the permission name.
     */
    private static String normalizeName2(final String obj) {
        Linkage value = Linkage.cells.get(64);
        if (value == null) {
            try {
                value = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType18()), null);
            }
            catch (LinkageError error) {
                value = Linkage.keep(64, null, error);
            }
        }
        try {
            return (String)((CallSite)value.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // One cell per call site: holds the resolved value or the linkage error to rethrow on every use.
    private static final class Linkage
    {
        /**
         * Has 65 slots, indexed 0 to 64. Slot 1 holds the bootstrap handle, and each other slot
         * holds one wrapper's call site. A null slot means that entry has not been linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * A CallSite in the wrapper cells and a MethodHandle in cell 1. It is null whenever error
         * is set.
         */
        final Object value;
        /**
         * When not null, this error is thrown by every get on this cell, in place of returning a
         * value.
         */
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet only fills an empty slot. When two threads link the same cell at once, the
         * first store wins, both callers get that stored entry back, and the other result, even a
         * failure, is dropped.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }
        
        Object get() {
            // A stored error is thrown on every access, so a cell that failed to link stays failed
            // for as long as the class is loaded.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap handle with (lookup, name, type). It accepts the result only if it
         * is a CallSite whose target has exactly the requested type, array[2]. For example, a
         * target typed (APIPlayer)Object is refused when (APIPlayer)boolean was requested.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    // This exception and the WrongMethodTypeException below are not Errors, so the
                    // catch below wraps them in BootstrapMethodError, a LinkageError that the
                    // wrappers store.
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors, including LinkageErrors raised inside the bootstrap, pass through
                // without being wrapped.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Variant for constant values. It requires a handle with at least two parameters, the
         * first being a Lookup, calls it with the arguments, and passes the result through an
         * identity handle for class array[2], which casts the result to that class or fails.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Maps a reflective exception to a LinkageError. For example, a NoSuchMethodException with
         * no cause becomes a NoSuchMethodError carrying the same message, with the exception
         * itself as its cause.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // This is the fallback for reflective exceptions that none of the checks below match.
            // Each matching check replaces it with a more specific error.
            LinkageError initCause = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                initCause = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                initCause = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                initCause = new NoSuchFieldError(ex.getMessage());
            }
            // Keeps the deepest known reason: the wrapped cause when there is one, otherwise the
            // reflective exception itself.
            initCause.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return initCause;
        }
        
        // Rethrows any throwable unchecked.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // Erasure makes the cast unchecked, so the throwable leaves unchanged. The
            // RuntimeException return type lets callers write throw Linkage.pass(t), so their
            // catch blocks need no return after it.
            throw (T) t;
        }
        
        static {
            // Created when Linkage first initializes, which happens on the first wrapper call, not
            // during the outer class's static block.
            cells = new AtomicReferenceArray<Linkage>(65);
        }
    }
}
