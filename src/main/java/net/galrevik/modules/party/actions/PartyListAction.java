/*
 * Builds and sends a listing of a party's members for the APIPlayer held by this action, and gives
 * the action value-style equals, hashCode and toString keyed on that player. In perform, equals,
 * hashCode, toString and getApiPlayer, calls to other classes, StringBuilder appends included, go
 * through private static wrappers. Each wrapper links a CallSite once into its own numbered slot
 * of Linkage.cells and then invokes the site's target with invokeExact. Sites come from a static
 * method of this class with bootstrap's signature, which reads a class, member and descriptor from
 * bootstrapNames. The static initializer fills constants, then strings, then bootstrapNames, since
 * each table indexes or copies from the one before.
 */
package net.galrevik.modules.party.actions;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.ModuleAction;
import net.galrevik.modules.party.models.Party;
import net.galrevik.modules.party.models.PartyRankType;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Carries one APIPlayer, given at construction, and does its work when perform is called. Two
 * actions holding equal players compare equal and hash alike.
 */
public class PartyListAction extends ModuleAction {

    /**
     * The only instance state, assigned once by the constructor. No method reads it directly; each
     * reaches an APIPlayer through a wrapper that takes this action.
     */
    public final APIPlayer apiPlayer;

    /**
     * Returns what the call site in slot 0 yields for this action rather than reading the field.
     * The first call pays for linking that slot.
     */
    public APIPlayer getApiPlayer() {
        return apiPlayerOf(this);
    }

    @Override
    public void perform() {
        // The not-in-party branch sends exactly one message and returns, so none of the party,
        // member or leader lookups below run for such a player.
        if (!isInParty(selfApiPlayer(this))) {
            // Arguments run left to right and innermost first: sendTarget resolves the recipient,
            // then a fresh builder gets the ownerApiPlayer name followed by strings[0], and the
            // text goes out as one message.
            sendMessage(sendTarget(this), buildString(appendText(appendName(new StringBuilder(), playerName(ownerApiPlayer(this))), strings[constants[0]])));
            return;
        }
        // Collects one entry per listed member. It stays empty until the first entry is appended,
        // and the emptiness test further down depends on that to place separators.
        StringBuilder content = new StringBuilder();
        // The party is reached through selfApiPlayerForParty and its member HashMap, and only the
        // map's keys are walked. Iterator and Set are raw, so each key is cast to UUID by hand
        // below; a key of another type would throw ClassCastException there.
        Iterator iterator = iteratorOf(keySetOf(membersOf(partyOf(selfApiPlayerForParty(this)))));
        while (hasNext(iterator)) {
            UUID uuid;
            // The key is assigned inside the condition so the same UUID feeds getPlayer below. A
            // key equal to the viewer's own UUID is skipped, so the viewer never appears in the
            // list.
            if (uuidEquals(uuid = (UUID) next(iterator), uniqueIdOf(selfApiPlayerForUuid(this)))) continue;

            // getCore is called again on every pass. The resolved player feeds both the name and
            // the rank lookup of this entry.
            APIPlayer targetAPIPlayer = getPlayer(getCore(), uuid);
            // A separator goes in only when some text is already present, so it appears between
            // entries and never first. Example: three listed members A, B and C give A, separator,
            // B, separator, C, which is two separators.
            if (!isEmpty(builderContent(content))) {
                // The separator is strings[1]; constants[1] holds 1.
                appendSeparator(content, strings[constants[1]]);
            }
            // Each entry is built in its own fresh builder as strings[2], the member's name,
            // strings[3], the name of the rank that rankOf gives for this member in the viewer's
            // party, then strings[4]. The finished String is then appended to content. The
            // viewer's party is fetched again for every member.
            appendTargetText(content, buildEntry(appendEntrySuffix(appendRankName(appendRankPrefix(appendEntryName(appendEntryPrefix(new StringBuilder(), strings[constants[2]]), targetName(targetAPIPlayer)), strings[constants[3]]), rankName(rankOf(partyOfSelf(selfApiPlayerForRank(this)), targetAPIPlayer))), strings[constants[4]])));
        }
        // First summary line: the viewer's name, strings[5], then the name of leaderOf for the
        // viewer's party. It is sent to the player that selfApiPlayerForSend returns.
        sendLeaderLine(selfApiPlayerForSend(this), buildLeaderLine(appendLeaderName(appendLeaderLabel(appendSelfName(new StringBuilder(), selfNameForFooter(selfApiPlayerForFooter(this))), strings[constants[5]]), leaderName(leaderOf(partyForLeader(selfApiPlayerForLeader(this)))))));
        // Second line: the viewer's name, strings[6], the member map's size, strings[7], then the
        // collected entries. The count is the whole map while the list skips the viewer. Example:
        // four keys including the viewer give a count of 4 next to three entries. A viewer alone
        // in the map gets a count of 1 and nothing after strings[7].
        sendMemberLine(selfApiPlayerForFinal(this), buildMemberLine(appendMemberList(appendMemberListLabel(appendCount(appendCountLabel(appendCountName(new StringBuilder(), selfNameForCount(selfApiPlayerForCount(this))), strings[constants[6]]), memberCount(memberMapOf(partyOfCount(selfApiPlayerForMembers(this))))), strings[constants[7]]), builderToString(content))));
    }

    @Override
    public String toString() {
        // The text is strings[10], then the APIPlayer appended as an Object, then strings[11],
        // each step through its own wrapper slot.
        return finishBuilder(appendToStringSuffix(appendObject(appendToStringPrefix(new StringBuilder(), strings[constants[10]]), selfApiPlayerForToString(this)), strings[constants[11]]));
    }

    @Override
    public int hashCode() {
        // constants[8] evaluates to 59, and the starting result constants[1] is 1.
        final int PRIME = constants[8];
        int result = constants[1];
        Object apiPlayer = apiPlayerForHash(this);
        // A null player adds constants[9], which is 43. Example: a null player gives 1 * 59 + 43 =
        // 102, and a player whose hashOf is 7 gives 66. Larger hashes wrap around in int
        // arithmetic without error.
        result = result * PRIME + (apiPlayer == null ? constants[9] : hashOf(apiPlayer));
        return result;
    }

    // Resolves a method or field handle from an encoded entry in bootstrapNames;
    // the length of the fourth part selects the kind of lookup.
    private static CallSite bootstrap(MethodHandles.Lookup arg0, String arg1, MethodType arg2) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as a decimal index into bootstrapNames, and that entry
            // is split on strings[12] into class, member name, type part and kind marker. A name
            // that is not a number, an index outside the table, or an entry with fewer than four
            // parts throws, and the catch below turns that into a null result.
            String[] lookupData = bootstrapNames[Integer.parseInt(arg1)].split(strings[constants[12]]);
            // Class.forName loads and initializes the holder with this class's defining loader.
            Class<?> holder = Class.forName(lookupData[0]);
            String name = lookupData[1];
            MethodHandle handle = null;
            // Only the character count of the fourth part matters, never its content. A count of 0
            // or 1 means static method, 2 virtual method, 3 instance getter, 4 static getter, 5
            // instance setter, and 6 or more static setter, since constants[2] through
            // constants[5] hold 2 through 5.
            int opcode = lookupData[3].length();
            if (opcode <= constants[2]) {
                // For method kinds the third part is a JVM method descriptor, resolved with this
                // class's loader, so every class it names must be visible to that loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(lookupData[2], PartyListAction.class.getClassLoader());
                if (opcode == constants[2]) {
                    // A virtual handle takes the receiver as its first parameter. The MethodType a
                    // wrapper asks for must therefore start with the receiver type, because
                    // Linkage.site compares the target's full type with it.
                    handle = arg0.findVirtual(holder, name, methodType);
                } else {
                    handle = arg0.findStatic(holder, name, methodType);
                }
            } else {
                // For field kinds the third part is an index into bootstrapTypes. That table has
                // one entry, APIPlayer at index 0, so any other index throws and ends in the null
                // result.
                Class<?> fieldType = bootstrapTypes[Integer.parseInt(lookupData[2])];
                if (opcode == constants[3]) {
                    // An instance getter's handle has type (holder)fieldType and a static getter's
                    // has ()fieldType; the setters return void and take the new value last.
                    handle = arg0.findGetter(holder, name, fieldType);
                } else if (opcode == constants[4]) {
                    handle = arg0.findStaticGetter(holder, name, fieldType);
                } else if (opcode == constants[5]) {
                    handle = arg0.findSetter(holder, name, fieldType);
                } else {
                    handle = arg0.findStaticSetter(holder, name, fieldType);
                }
            }
            // A ConstantCallSite never changes its target. Linkage caches each site for the life
            // of the class, and that relies on this.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Every failure is printed and reduced to null. Linkage.site then rejects null as not
            // being a CallSite and raises BootstrapMethodError, so the root cause shows up only in
            // this printed trace.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True for any PartyListAction, subclasses included, and false for null, since instanceof
     * never matches null.
     */
    public boolean canEqual(Object other) {
        return other instanceof PartyListAction;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            // constants[1] is 1, so this returns true; the same idiom below with constants[0],
            // which is 0, returns false.
            return constants[1] != 0;
        }
        // This test also turns away null before the cast.
        if (!(o instanceof PartyListAction)) {
            return constants[0] != 0;
        }
        PartyListAction other = (PartyListAction) o;
        // The call site in slot 72 receives the other action first and this one second. If it
        // yields false, the two are reported unequal before any player is compared.
        if (!sameClass(other, this)) {
            return constants[0] != 0;
        }
        // Both players come through separate call sites, slot 73 for this action and slot 74 for
        // the other.
        Object thisAPIPlayer = selfApiPlayerForEquals(this);
        Object otherAPIPlayer = otherPlayerOf(other);
        // The do-while(false) block exists only so break can mean equal. Both players null breaks;
        // this player null and the other not falls through to false; otherwise objectsEqual
        // decides.
        do {
            if (thisAPIPlayer == null) {
                if (otherAPIPlayer == null) break;
            } else if (objectsEqual(thisAPIPlayer, otherAPIPlayer)) break;
            // Reached only when exactly one side is null, or when objectsEqual says the players
            // differ.
            return constants[0] != 0;
        } while (false);
        return constants[1] != 0;
    }

    /**
     * The player is stored without a null check. With a null player, hashCode gives 102 and equals
     * treats two such actions as equal, provided slot 72 accepts them.
     */
    public PartyListAction(APIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
    }

    /**
     * Builds the 42-entry integer table from constant arithmetic; the string decoders and every
     * later table index into it, so it must run first. Values this class leans on: entries 0 to 5
     * hold 0 to 5, entry 8 holds 59, entry 9 holds 43 and entry 10 holds 8.
     */
    private static void initConstants() {
        constants = new int[42];
        // The left operand works out to 0x3d and the right to 0x3d XOR -1, which is its bitwise
        // complement, so the AND gives 0. Both the equals false result and decryptXor's start
        // position rest on this.
        constants[0] = (0x1b ^ 0x41 ^ (0x71 ^ 0x16)) & (0xd9 ^ 0xa5 ^ (0x66 ^ 0x27) ^ -" ".length());
        // String lengths give 1, 2 and 3 here and below, and 4 ^ 0 stays 4.
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 4 ^ 0;
        constants[5] = 0x18 ^ 0x1d;
        constants[6] = 0x72 ^ 0x74;
        constants[7] = 0x79 ^ 0x11 ^ (0xce ^ 0xa1);
        // 0xbd ^ 0x85 is 0x38, and XOR with 3 gives 0x3b, which is 59, the hashCode multiplier.
        constants[8] = 0xbd ^ 0x85 ^ "   ".length();
        // Addition binds tighter than XOR, so this is 166 ^ 141, which is 43, the hashCode term
        // for a null player.
        constants[9] = 153 + 98 - 92 + 7 ^ 125 + 119 - 131 + 28;
        // 0x15 ^ 0x1d is 8, used as the DES key length and as the string index of the toString
        // prefix.
        constants[10] = 0x62 ^ 0x77 ^ (0x88 ^ 0x95);
        constants[11] = 0x77 ^ 0x7e;
        // 0x6c ^ 0x66 is 10, the string index of the separator that bootstrap splits on.
        constants[12] = 0x7f ^ 0x13 ^ (0x73 ^ 0x15);
        // 181 ^ 169 is 28, the length given to bootstrapNames.
        constants[13] = 51 + 5 - -46 + 79 ^ 111 + 150 - 198 + 106;
        constants[14] = 129 + 79 - 99 + 95 ^ 140 + 194 - 194 + 59;
        constants[15] = 0x78 ^ 0xb ^ (0x4e ^ 0x27);
        constants[16] = 0x87 ^ 0xc7 ^ (0x57 ^ 0x1b);
        constants[17] = 0x57 ^ 0x45;
        constants[18] = 0x77 ^ 0x7a;
        constants[19] = 74 + 72 - 10 + 15 ^ 101 + 52 - 93 + 93;
        constants[20] = 0x29 ^ 0x75 ^ (0xfa ^ 0xb5);
        constants[21] = 0x84 ^ 0x8b;
        constants[22] = 0xbe ^ 0xae;
        constants[23] = 52 + 44 - -47 + 9 ^ 0 + 38 - -34 + 69;
        constants[24] = 0x81 ^ 0x90;
        constants[25] = 0x2e ^ 0x57 ^ (0x43 ^ 0x2e);
        constants[26] = 0x43 ^ 0x55;
        constants[27] = 62 + 100 - 54 + 42 ^ 23 + 124 - 94 + 89;
        constants[28] = 0xb2 ^ 0xa5;
        constants[29] = 0xa ^ 0x7f ^ (0x3c ^ 0x52);
        constants[30] = 0x5e ^ 0x47;
        constants[31] = 109 + 83 - 120 + 69 ^ 20 + 82 - 90 + 132;
        constants[32] = 0xb7 ^ 0xa9;
        constants[33] = 23 + 36 - -18 + 67 ^ 47 + 12 - 58 + 142;
        constants[34] = 0x19 ^ 0x79 ^ (0xff ^ 0xbf);
        constants[35] = 0x63 ^ 0x38 ^ (0xf8 ^ 0x82);
        constants[36] = 6 ^ 0x34 ^ (0x1f ^ 0xf);
        constants[37] = 0x84 ^ 0x89 ^ (0x2c ^ 2);
        constants[38] = 0x6d ^ 0x14 ^ (0x72 ^ 0x2f);
        constants[39] = 0x16 ^ 0x4c ^ 52 + 47 - 51 + 79;
        constants[40] = 0x24 ^ 2;
        // 171 ^ 140 is 39, the length given to strings, whose highest index written,
        // constants[40], is 38.
        constants[41] = 130 + 7 - 64 + 98 ^ 20 + 106 - 37 + 51;
    }

    /**
     * Fills the string table through one of three decoders per slot. decryptDes and decryptLegacy
     * return null on any failure, leaving that slot null. decryptXor catches nothing, so an
     * exception from it aborts static initialization and the class fails with
     * ExceptionInInitializerError on first use.
     */
    private static void initStrings() {
        strings = new String[constants[41]];
        // Slots are written out of index order. Only the table's contents matter to readers, never
        // the order in which they were filled.
        strings[constants[0]] = decryptXor("", "");
        strings[constants[1]] = decryptXor("", "");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[3]] = decryptLegacy("", "");
        strings[constants[4]] = decryptXor("", "");
        strings[constants[5]] = decryptXor("", "");
        strings[constants[6]] = decryptDes("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[10]] = decryptXor("", "");
        strings[constants[11]] = decryptXor("", "");
        strings[constants[12]] = decryptDes("", "");
        strings[constants[14]] = decryptLegacy("", "");
        strings[constants[16]] = decryptXor("", "");
        strings[constants[18]] = decryptXor("", "");
        strings[constants[19]] = decryptXor("", "");
        strings[constants[21]] = decryptDes("", "");
        strings[constants[22]] = decryptLegacy("", "");
        strings[constants[24]] = decryptDes("", "");
        strings[constants[17]] = decryptLegacy("", "");
        strings[constants[20]] = decryptXor("", "");
        strings[constants[25]] = decryptXor("", "");
        strings[constants[23]] = decryptXor("", "");
        strings[constants[26]] = decryptLegacy("", "");
        strings[constants[28]] = decryptDes("", "");
        strings[constants[27]] = decryptXor("", "");
        strings[constants[30]] = decryptXor("", "");
        strings[constants[15]] = decryptLegacy("", "");
        strings[constants[29]] = decryptXor("", "");
        strings[constants[13]] = decryptLegacy("", "");
        strings[constants[31]] = decryptLegacy("", "");
        strings[constants[32]] = decryptXor("", "");
        strings[constants[33]] = decryptLegacy("", "");
        strings[constants[34]] = decryptDes("", "");
        strings[constants[35]] = decryptDes("", "");
        strings[constants[36]] = decryptXor("", "");
        strings[constants[37]] = decryptXor("", "");
        strings[constants[38]] = decryptXor("", "");
        strings[constants[39]] = decryptXor("", "");
        strings[constants[40]] = decryptXor("", "");
    }

    /**
     * Copies decoded strings into the table that bootstrap indexes by call-site name. Any index
     * not assigned here stays null, and bootstrap's split on it would throw and end in a null call
     * site.
     */
    private static void initBootstrapNames() {
        bootstrapNames = new String[constants[13]];
        bootstrapNames[constants[10]] = strings[constants[14]];
        bootstrapNames[constants[15]] = strings[constants[16]];
        bootstrapNames[constants[17]] = strings[constants[18]];
        bootstrapNames[constants[11]] = strings[constants[19]];
        bootstrapNames[constants[20]] = strings[constants[21]];
        bootstrapNames[constants[0]] = strings[constants[22]];
        bootstrapNames[constants[23]] = strings[constants[24]];
        bootstrapNames[constants[12]] = strings[constants[17]];
        bootstrapNames[constants[22]] = strings[constants[20]];
        bootstrapNames[constants[18]] = strings[constants[25]];
        bootstrapNames[constants[26]] = strings[constants[23]];
        bootstrapNames[constants[16]] = strings[constants[26]];
        bootstrapNames[constants[27]] = strings[constants[28]];
        bootstrapNames[constants[29]] = strings[constants[27]];
        bootstrapNames[constants[2]] = strings[constants[30]];
        bootstrapNames[constants[14]] = strings[constants[15]];
        bootstrapNames[constants[6]] = strings[constants[29]];
        bootstrapNames[constants[24]] = strings[constants[13]];
        bootstrapNames[constants[3]] = strings[constants[31]];
        bootstrapNames[constants[25]] = strings[constants[32]];
        bootstrapNames[constants[30]] = strings[constants[33]];
        bootstrapNames[constants[28]] = strings[constants[34]];
        bootstrapNames[constants[7]] = strings[constants[35]];
        bootstrapNames[constants[5]] = strings[constants[36]];
        bootstrapNames[constants[1]] = strings[constants[37]];
        bootstrapNames[constants[4]] = strings[constants[38]];
        bootstrapNames[constants[19]] = strings[constants[39]];
        bootstrapNames[constants[21]] = strings[constants[40]];
        // constants[1] is 1, so this table has one entry. bootstrap can therefore only resolve
        // fields of type APIPlayer.
        bootstrapTypes = new Class[constants[1]];
        bootstrapTypes[constants[0]] = APIPlayer.class;
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8, then XORs each character with the key's
     * characters in a repeating cycle.
     */
    private static String decryptXor(String str, String key) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] chars = key.toCharArray();
        // The cycle starts at key index 0, since constants[0] is 0.
        int pos = constants[0];
        for (char c : str.toCharArray()) {
            // Example: with a three-character key, decoded characters 0, 1, 2, 3 and 4 use key
            // characters 0, 1, 2, 0 and 1. The XOR result is cast back to char, so it stays within
            // 16 bits.
            result.append((char) (c ^ chars[(pos++) % chars.length]));
        }
        return result.toString();
    }

    /**
     * Decodes one string with DES, deriving the key from a digest of the key text.
     */
    private static String decryptDes(String str, String key) {
        try {
            // Arrays.copyOf makes the key exactly constants[10], that is 8 bytes, the DES key
            // size. A longer digest is cut and a shorter one is padded with zero bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[10]), "DES");
            // The bare name "DES" takes the provider's default mode and padding for that cipher.
            Cipher cipher = Cipher.getInstance("DES");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], keySpec);
            // The steps are Base64-decode, decrypt, then read the plaintext as UTF-8. A bad Base64
            // input, key or padding throws into the catch below.
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure prints its trace and yields null, which initStrings stores as the slot's
            // value.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows decryptDes step for step, except that the whole digest output becomes the key
     * instead of being cut to 8 bytes. The cipher and key algorithm are taken from the literal
     * names passed.
     */
    private static String decryptLegacy(String str, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Decrypt mode again, since constants[2] is 2; on failure the method prints the trace
            // and returns null.
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Index and flag table built first, read by nearly every static step after it.
     */
    private static int[] constants;
    /**
     * Decoded texts: message fragments for perform and toString, the split separator, and the raw
     * bootstrap entries.
     */
    private static String[] strings;
    /**
     * Lookup entries read by bootstrap; each is class, member, type part and kind marker joined by
     * the separator.
     */
    private static String[] bootstrapNames;
    /**
     * Field types for bootstrap's getter and setter kinds, selected by the numeric third part of
     * an entry.
     */
    private static Class[] bootstrapTypes;

    static {
        // constants must exist before the decoders run, because they read key length, start
        // position and cipher mode from it.
        initConstants();
        initStrings();
        // Runs last because it copies from strings; both tables are final in effect once this
        // returns.
        initBootstrapNames();
    }

    // Caches, per call-site slot, the resolved value or the linkage error it failed with.
    private static final class Linkage {

        /**
         * One cell per call site, 76 in all, indices 0 to 75. Each wrapper owns a fixed index, so
         * a new wrapper needs an unused index within this capacity; a higher one throws
         * IndexOutOfBoundsException.
         */
        private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(76);

        /**
         * Holds a CallSite for most slots but a MethodHandle for slot 1, so each reader casts to
         * the kind its own slot stores.
         */
        private final Object value;

        /**
         * When set, the slot failed to link and value is null.
         */
        private final LinkageError error;

        /**
         * Exactly one of the two is meant to be set; keep passes either a value with a null error
         * or a null value with an error.
         */
        private Linkage(Object value, LinkageError linkageError) {
            this.value = value;
            this.error = linkageError;
        }

        /**
         * Stores a result only if the slot is still empty, then returns whatever the slot holds.
         * Example: two threads link slot 4 at once; both build a Linkage, one compareAndSet wins,
         * and both return the winner, so every caller sees one result per slot.
         */
        private static Linkage keep(int slot, Object value, LinkageError linkageError) {
            cells.compareAndSet(slot, null, new Linkage(value, linkageError));
            return cells.get(slot);
        }

        private Object get() {
            // A stored error is thrown again on every later call, so a slot that failed once stays
            // failed for the life of the class.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap handle and checks that its result fits the requested call-site shape.
         */
        private static Object site(MethodHandle arg0, Object... arg1) {
            try {
                // The arguments are spread as lookup, name and MethodType, matching the handle's
                // three parameters.
                Object bootstrapResult = arg0.invokeWithArguments(arg1);
                // Also rejects null, which is what bootstrap returns after any failure.
                if (!(bootstrapResult instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arg1[2] is the MethodType the wrapper asked for. The target must match it
                // exactly, or the wrapper's invokeExact could never succeed.
                if (!((CallSite) bootstrapResult).getTarget().type().equals(arg1[2])) {
                    throw new WrongMethodTypeException();
                }
                return bootstrapResult;
            } catch (Error throwable) {
                // Errors, LinkageErrors among them, pass through unchanged.
                throw throwable;
            } catch (Throwable throwable) {
                // Anything else, including the ClassCastException and WrongMethodTypeException
                // raised above, becomes a BootstrapMethodError. That is a LinkageError, so each
                // wrapper's catch stores it in the slot.
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Runs a bootstrap handle for a constant value and returns its result converted to the
         * class given as the third argument.
         */
        private static Object constant(MethodHandle arg0, Object... arg1) {
            try {
                // The handle must take at least two parameters, the first of them a Lookup, or the
                // call fails before anything runs.
                if (arg0.type().parameterCount() < 2 || arg0.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the result through an identity handle of class arg1[2] makes invoke
                // convert it to that type. A result of another type throws, and the catch below
                // wraps that.
                return MethodHandles.identity((Class<?>) arg1[2]).invoke(arg0.invokeWithArguments(arg1));
            } catch (Error throwable) {
                throw throwable;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError. Example: a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError with the same message
         * and that exception as its cause.
         */
        private static LinkageError failure(ReflectiveOperationException cause) {
            // A cause that already is a LinkageError is returned as it stands, with no new
            // wrapper.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            // IncompatibleClassChangeError is the default for exception types the checks below do
            // not name. The three checks test distinct exception classes, so at most one replaces
            // it.
            LinkageError result = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                result = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(cause.getMessage());
            }
            // The new error's cause is the underlying cause when there is one, otherwise the
            // reflective exception itself.
            result.initCause(cause.getCause() == null ? cause : cause.getCause());
            return result;
        }

        /**
         * Throws its argument typed as T. At each call T is inferred as RuntimeException, so
         * checked Throwables from invokeExact leave the wrapper unchanged without being declared.
         * The return type lets callers write throw Linkage.pass(e), so the compiler treats the
         * method as ending there.
         */
        private static <T extends Throwable> RuntimeException pass(Throwable arg0) throws T {
            throw (T) arg0;
        }
    }

    /**
     * Call site for the action-to-APIPlayer call behind getApiPlayer, slot 0. Every wrapper below
     * follows the same three steps: read the slot, link and store on first use, then invoke the
     * stored target.
     */
    private static APIPlayer apiPlayerOf(PartyListAction arg0) {
        // Get
        int apiPlayerOfCS = 0;
        // A non-null cell means linking already happened, with a result or a failure, so this path
        // does no lookup work.
        Linkage linkage = Linkage.cells.get(apiPlayerOfCS);
        // Build
        if (linkage == null) {
            try {
                // bootstrapHandle is evaluated inside this try, so its own cached LinkageError is
                // caught here too and stored in this slot.
                linkage = Linkage.keep(apiPlayerOfCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerGetterType()),
                        null);
            } catch (LinkageError e) {
                // Storing the error means later calls rethrow it at once instead of retrying the
                // link.
                linkage = Linkage.keep(apiPlayerOfCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            // invokeExact takes its type from the static argument types and this cast, here
            // (PartyListAction)APIPlayer. Changing either the cast or the parameter type makes the
            // call throw WrongMethodTypeException even though the site linked.
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            // Any throwable from the target, or the stored LinkageError from get, leaves unchanged
            // through pass.
            throw Linkage.pass(e);
        }
    }

    /**
     * Handle shared by every wrapper's first link. It sits in slot 1 as a MethodHandle rather than
     * a CallSite. If its lookup fails, every wrapper that links afterwards stores and rethrows the
     * same error.
     */
    private static MethodHandle bootstrapHandle() {
        // Get
        int bootstrapHandleCS = 1;
        Linkage linkage = Linkage.cells.get(bootstrapHandleCS);
        // Build
        if (linkage == null) {
            try {
                // findStatic searches this class with the exact type from bootstrapType. Using
                // this class's own lookup is what grants access to a private static method.
                linkage = Linkage.keep(bootstrapHandleCS,
                        MethodHandles.lookup().findStatic(PartyListAction.class,
                                "",
                                bootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                // Reflective failures such as no such method or no access become the matching
                // LinkageError through failure before being cached.
                linkage = Linkage.keep(bootstrapHandleCS,
                        null,
                        Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(bootstrapHandleCS,
                        null,
                        e);
            }
        }
        // Create
        return (MethodHandle) linkage.get();
    }

    /**
     * Must equal bootstrap's parameter and return types exactly, since findStatic matches the full
     * type.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Shared by every wrapper that takes this action and returns an APIPlayer; their invokeExact
     * casts match it.
     */
    private static MethodType playerGetterType() {
        return MethodType.methodType(APIPlayer.class, new Class<?>[] {PartyListAction.class});
    }

    /**
     * Slot 2, an (APIPlayer)boolean call whose result decides which branch perform takes.
     */
    private static boolean isInParty(APIPlayer arg0) {
        // Get
        int isInPartyCS = 2;
        Linkage linkage = Linkage.cells.get(isInPartyCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(isInPartyCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                inPartyType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(isInPartyCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            // The primitive boolean cast is part of the exact type; casting to Boolean would not
            // match the linked target.
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One APIPlayer in, a primitive boolean out.
     */
    private static MethodType inPartyType() {
        return MethodType.methodType(boolean.class, new Class<?>[] {APIPlayer.class});
    }

    /**
     * Slot 3, supplies the player tested by isInParty at the start of perform.
     */
    private static APIPlayer selfApiPlayer(PartyListAction arg0) {
        // Get
        int selfApiPlayerCS = 3;
        Linkage linkage = Linkage.cells.get(selfApiPlayerCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(selfApiPlayerCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerGetterType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(selfApiPlayerCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 4, a void call that receives the recipient and the finished text of the not-in-party
     * message.
     */
    private static void sendMessage(APIPlayer arg0, String arg1) {
        // Get
        int sendMessageCS = 4;
        Linkage linkage = Linkage.cells.get(sendMessageCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(sendMessageCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                sendMessageType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(sendMessageCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by the three sending wrappers; the void return matches their invokeExact calls, which
     * are plain statements.
     */
    private static MethodType sendMessageType() {
        return MethodType.methodType(void.class, new Class<?>[] {APIPlayer.class, String.class});
    }

    /**
     * Slot 5, gives the recipient of the not-in-party message. It is evaluated before any of that
     * message's text is built.
     */
    private static APIPlayer sendTarget(PartyListAction arg0) {
        // Get
        int sendTargetCS = 5;
        Linkage linkage = Linkage.cells.get(sendTargetCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(sendTargetCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerGetterType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(sendTargetCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 6, turns the not-in-party builder into the String that is sent.
     */
    private static String buildString(StringBuilder arg0) {
        // Get
        int buildStringCS = 6;
        Linkage linkage = Linkage.cells.get(buildStringCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(buildStringCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                builderToStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(buildStringCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by every wrapper that turns a StringBuilder into a String.
     */
    private static MethodType builderToStringType() {
        return MethodType.methodType(String.class, new Class<?>[] {StringBuilder.class});
    }

    /**
     * Slot 7, appends strings[0] after the name in the not-in-party message.
     */
    private static StringBuilder appendText(StringBuilder arg0, String arg1) {
        // Get
        int appendTextCS = 7;
        Linkage linkage = Linkage.cells.get(appendTextCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendTextCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendTextCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The parameter is exactly String, not CharSequence or Object, so the linked target must have
     * precisely this type.
     */
    private static MethodType appendStringType() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[] {StringBuilder.class, String.class});
    }

    /**
     * Slot 8, appends the ownerApiPlayer name to a fresh builder at the start of the not-in-party
     * message.
     */
    private static StringBuilder appendName(StringBuilder arg0, String arg1) {
        // Get
        int appendNameCS = 8;
        Linkage linkage = Linkage.cells.get(appendNameCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendNameCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendNameCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 9, reads the name shown in the not-in-party message from the player that ownerApiPlayer
     * supplies.
     */
    private static String playerName(APIPlayer arg0) {
        // Get
        int playerNameCS = 9;
        Linkage linkage = Linkage.cells.get(playerNameCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(playerNameCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerNameType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(playerNameCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One APIPlayer in, a String out; shared by every player-name wrapper.
     */
    private static MethodType playerNameType() {
        return MethodType.methodType(String.class, new Class<?>[] {APIPlayer.class});
    }

    /**
     * Slot 10, gives the player whose name opens the not-in-party message.
     */
    private static APIPlayer ownerApiPlayer(PartyListAction arg0) {
        // Get
        int ownerApiPlayerCS = 10;
        Linkage linkage = Linkage.cells.get(ownerApiPlayerCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(ownerApiPlayerCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerGetterType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(ownerApiPlayerCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 11, creates the raw Iterator that perform's loop walks once, from start to end.
     */
    private static Iterator iteratorOf(Set arg0) {
        // Get
        int iteratorOfCS = 11;
        Linkage linkage = Linkage.cells.get(iteratorOfCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(iteratorOfCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                iteratorType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(iteratorOfCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (Iterator) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Raw Set to raw Iterator, matching the unparameterized types perform uses.
     */
    private static MethodType iteratorType() {
        return MethodType.methodType(Iterator.class, new Class<?>[] {Set.class});
    }

    /**
     * Slot 12, gives the key set walked by perform's loop.
     */
    private static Set keySetOf(HashMap arg0) {
        // Get
        int keySetOfCS = 12;
        Linkage linkage = Linkage.cells.get(keySetOfCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(keySetOfCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                keySetType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(keySetOfCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (Set) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The parameter is HashMap, not Map, so the member map must be passed with exactly that static
     * type.
     */
    private static MethodType keySetType() {
        return MethodType.methodType(Set.class, new Class<?>[] {HashMap.class});
    }

    /**
     * Slot 13, fetches the member map of the viewer's party for perform's loop.
     */
    private static HashMap membersOf(Party arg0) {
        // Get
        int membersOfCS = 13;
        Linkage linkage = Linkage.cells.get(membersOfCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(membersOfCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                membersType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(membersOfCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            // The HashMap cast fixes the return type for the exact match; the target must return
            // HashMap itself.
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by membersOf and memberMapOf, the two member-map lookups.
     */
    private static MethodType membersType() {
        return MethodType.methodType(HashMap.class, new Class<?>[] {Party.class});
    }

    /**
     * Slot 14, gives the party whose member keys perform iterates.
     */
    private static Party partyOf(APIPlayer arg0) {
        // Get
        int partyOfCS = 14;
        Linkage linkage = Linkage.cells.get(partyOfCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(partyOfCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                partyType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(partyOfCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (Party) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by the four wrappers that map an APIPlayer to a Party, each in its own slot.
     */
    private static MethodType partyType() {
        return MethodType.methodType(Party.class, new Class<?>[] {APIPlayer.class});
    }

    /**
     * Slot 15, supplies the player whose party provides the keys to iterate.
     */
    private static APIPlayer selfApiPlayerForParty(PartyListAction arg0) {
        // Get
        int selfApiPlayerForPartyCS = 15;
        Linkage linkage = Linkage.cells.get(selfApiPlayerForPartyCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(selfApiPlayerForPartyCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerGetterType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(selfApiPlayerForPartyCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 16, the loop condition, linked on the first pass and reused on every later pass.
     */
    private static boolean hasNext(Iterator arg0) {
        // Get
        int hasNextCS = 16;
        Linkage linkage = Linkage.cells.get(hasNextCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(hasNextCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                hasNextType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(hasNextCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Takes the raw Iterator and returns a primitive boolean.
     */
    private static MethodType hasNextType() {
        return MethodType.methodType(boolean.class, new Class<?>[] {Iterator.class});
    }

    /**
     * Slot 17, yields each key as an Object; perform casts it to UUID.
     */
    private static Object next(Iterator arg0) {
        // Get
        int nextCS = 17;
        Linkage linkage = Linkage.cells.get(nextCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(nextCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                nextType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(nextCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Object is the return type here, so the UUID cast has to happen in perform, not in the call.
     */
    private static MethodType nextType() {
        return MethodType.methodType(Object.class, new Class<?>[] {Iterator.class});
    }

    /**
     * Slot 18, compares the current key, passed first, with the viewer's UUID, passed as an
     * Object.
     */
    private static boolean uuidEquals(UUID arg0, Object arg1) {
        // Get
        int uuidEqualsCS = 18;
        Linkage linkage = Linkage.cells.get(uuidEqualsCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(uuidEqualsCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                uuidEqualsType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(uuidEqualsCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The UUID receiver comes first and the compared value second, widened to Object.
     */
    private static MethodType uuidEqualsType() {
        return MethodType.methodType(boolean.class, new Class<?>[] {UUID.class, Object.class});
    }

    /**
     * Slot 19, gives the UUID the loop skips; it is called again on every pass.
     */
    private static UUID uniqueIdOf(APIPlayer arg0) {
        // Get
        int uniqueIdOfCS = 19;
        Linkage linkage = Linkage.cells.get(uniqueIdOfCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(uniqueIdOfCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                uniqueIdType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(uniqueIdOfCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One APIPlayer in, a UUID out.
     */
    private static MethodType uniqueIdType() {
        return MethodType.methodType(UUID.class, new Class<?>[] {APIPlayer.class});
    }

    /**
     * Slot 20, supplies the player whose UUID is left out of the list.
     */
    private static APIPlayer selfApiPlayerForUuid(PartyListAction arg0) {
        // Get
        int selfApiPlayerForUuidCS = 20;
        Linkage linkage = Linkage.cells.get(selfApiPlayerForUuidCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(selfApiPlayerForUuidCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerGetterType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(selfApiPlayerForUuidCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 21, resolves a member's UUID to an APIPlayer through the core object.
     */
    private static APIPlayer getPlayer(CloudBasedCore arg0, UUID arg1) {
        // Get
        int getPlayerCS = 21;
        Linkage linkage = Linkage.cells.get(getPlayerCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(getPlayerCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                getPlayerType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(getPlayerCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The core object comes first and the UUID second, in the order perform passes them.
     */
    private static MethodType getPlayerType() {
        return MethodType.methodType(APIPlayer.class, new Class<?>[] {CloudBasedCore.class, UUID.class});
    }

    /**
     * Slot 22, a call with no arguments that yields the core object used for each member lookup.
     */
    private static CloudBasedCore getCore() {
        // Get
        int getCoreCS = 22;
        Linkage linkage = Linkage.cells.get(getCoreCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(getCoreCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                coreType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(getCoreCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Takes no parameters, so invokeExact is called with no arguments.
     */
    private static MethodType coreType() {
        return MethodType.methodType(CloudBasedCore.class, new Class<?>[] {});
    }

    /**
     * Slot 23, tests the accumulated text so a separator goes only between entries.
     */
    private static boolean isEmpty(String arg0) {
        // Get
        int isEmptyCS = 23;
        Linkage linkage = Linkage.cells.get(isEmptyCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(isEmptyCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                emptyType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(isEmptyCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One String in, a primitive boolean out.
     */
    private static MethodType emptyType() {
        return MethodType.methodType(boolean.class, new Class<?>[] {String.class});
    }

    /**
     * Slot 24, converts the accumulated text to a String each time the separator test runs, once
     * for every listed member.
     */
    private static String builderContent(StringBuilder arg0) {
        // Get
        int builderContentCS = 24;
        Linkage linkage = Linkage.cells.get(builderContentCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(builderContentCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                builderToStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(builderContentCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 25, appends strings[1] to the shared content builder; perform ignores the returned
     * builder.
     */
    private static StringBuilder appendSeparator(StringBuilder arg0, String arg1) {
        // Get
        int appendSeparatorCS = 25;
        Linkage linkage = Linkage.cells.get(appendSeparatorCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendSeparatorCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendSeparatorCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 26, appends a finished entry to the shared content builder.
     */
    private static StringBuilder appendTargetText(StringBuilder arg0, String arg1) {
        // Get
        int appendTargetTextCS = 26;
        Linkage linkage = Linkage.cells.get(appendTargetTextCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendTargetTextCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendTargetTextCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 27, turns one member's entry builder into the String appended to content.
     */
    private static String buildEntry(StringBuilder arg0) {
        // Get
        int buildEntryCS = 27;
        Linkage linkage = Linkage.cells.get(buildEntryCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(buildEntryCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                builderToStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(buildEntryCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 28, appends strings[4] as the last piece of an entry.
     */
    private static StringBuilder appendEntrySuffix(StringBuilder arg0, String arg1) {
        // Get
        int appendEntrySuffixCS = 28;
        Linkage linkage = Linkage.cells.get(appendEntrySuffixCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendEntrySuffixCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendEntrySuffixCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 29, appends the member's rank name after strings[3].
     */
    private static StringBuilder appendRankName(StringBuilder arg0, String arg1) {
        // Get
        int appendRankNameCS = 29;
        Linkage linkage = Linkage.cells.get(appendRankNameCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendRankNameCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendRankNameCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 30, appends strings[3] between a member's name and rank.
     */
    private static StringBuilder appendRankPrefix(StringBuilder arg0, String arg1) {
        // Get
        int appendRankPrefixCS = 30;
        Linkage linkage = Linkage.cells.get(appendRankPrefixCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendRankPrefixCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendRankPrefixCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 31, appends the member's name after strings[2].
     */
    private static StringBuilder appendEntryName(StringBuilder arg0, String arg1) {
        // Get
        int appendEntryNameCS = 31;
        Linkage linkage = Linkage.cells.get(appendEntryNameCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendEntryNameCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendEntryNameCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 32, the first append into each entry's fresh builder, adding strings[2]. In the nested
     * call it sits innermost and so runs first.
     */
    private static StringBuilder appendEntryPrefix(StringBuilder arg0, String arg1) {
        // Get
        int appendEntryPrefixCS = 32;
        Linkage linkage = Linkage.cells.get(appendEntryPrefixCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendEntryPrefixCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendEntryPrefixCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 33, reads the member name used in an entry from the player getPlayer returned.
     */
    private static String targetName(APIPlayer arg0) {
        // Get
        int targetNameCS = 33;
        Linkage linkage = Linkage.cells.get(targetNameCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(targetNameCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerNameType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(targetNameCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 34, turns a PartyRankType into the text shown for a member's rank.
     */
    private static String rankName(PartyRankType arg0) {
        // Get
        int rankNameCS = 34;
        Linkage linkage = Linkage.cells.get(rankNameCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(rankNameCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                rankNameType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(rankNameCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One PartyRankType in, a String out.
     */
    private static MethodType rankNameType() {
        return MethodType.methodType(String.class, new Class<?>[] {PartyRankType.class});
    }

    /**
     * Slot 35, looks up a member's PartyRankType with the viewer's party first and the member
     * second.
     */
    private static PartyRankType rankOf(Party arg0, APIPlayer arg1) {
        // Get
        int rankOfCS = 35;
        Linkage linkage = Linkage.cells.get(rankOfCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(rankOfCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                rankOfType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(rankOfCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (PartyRankType) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The Party comes first and the APIPlayer second.
     */
    private static MethodType rankOfType() {
        return MethodType.methodType(PartyRankType.class, new Class<?>[] {Party.class, APIPlayer.class});
    }

    /**
     * Slot 36, gives the party in which each listed member's rank is looked up.
     */
    private static Party partyOfSelf(APIPlayer arg0) {
        // Get
        int partyOfSelfCS = 36;
        Linkage linkage = Linkage.cells.get(partyOfSelfCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(partyOfSelfCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                partyType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(partyOfSelfCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (Party) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 37, supplies the player whose party is used for rank lookups.
     */
    private static APIPlayer selfApiPlayerForRank(PartyListAction arg0) {
        // Get
        int selfApiPlayerForRankCS = 37;
        Linkage linkage = Linkage.cells.get(selfApiPlayerForRankCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(selfApiPlayerForRankCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerGetterType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(selfApiPlayerForRankCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 38, sends the leader line; it is the first of the two sends when the player is in a
     * party.
     */
    private static void sendLeaderLine(APIPlayer arg0, String arg1) {
        // Get
        int sendLeaderLineCS = 38;
        Linkage linkage = Linkage.cells.get(sendLeaderLineCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(sendLeaderLineCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                sendMessageType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(sendLeaderLineCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 39, gives the recipient of the leader line.
     */
    private static APIPlayer selfApiPlayerForSend(PartyListAction arg0) {
        // Get
        int selfApiPlayerForSendCS = 39;
        Linkage linkage = Linkage.cells.get(selfApiPlayerForSendCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(selfApiPlayerForSendCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerGetterType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(selfApiPlayerForSendCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 40, turns the leader-line builder into the String that is sent.
     */
    private static String buildLeaderLine(StringBuilder arg0) {
        // Get
        int buildLeaderLineCS = 40;
        Linkage linkage = Linkage.cells.get(buildLeaderLineCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(buildLeaderLineCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                builderToStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(buildLeaderLineCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 41, appends the leader's name after strings[5].
     */
    private static StringBuilder appendLeaderName(StringBuilder arg0, String arg1) {
        // Get
        int appendLeaderNameCS = 41;
        Linkage linkage = Linkage.cells.get(appendLeaderNameCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendLeaderNameCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendLeaderNameCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 42, appends strings[5] after the viewer's name in the leader line.
     */
    private static StringBuilder appendLeaderLabel(StringBuilder arg0, String arg1) {
        // Get
        int appendLeaderLabelCS = 42;
        Linkage linkage = Linkage.cells.get(appendLeaderLabelCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendLeaderLabelCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendLeaderLabelCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 43, the first append of the leader line, adding the viewer's name.
     */
    private static StringBuilder appendSelfName(StringBuilder arg0, String arg1) {
        // Get
        int appendSelfNameCS = 43;
        Linkage linkage = Linkage.cells.get(appendSelfNameCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendSelfNameCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendSelfNameCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 44, reads the viewer name that opens the leader line.
     */
    private static String selfNameForFooter(APIPlayer arg0) {
        // Get
        int selfNameForFooterCS = 44;
        Linkage linkage = Linkage.cells.get(selfNameForFooterCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(selfNameForFooterCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerNameType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(selfNameForFooterCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 45, supplies the player whose name opens the leader line.
     */
    private static APIPlayer selfApiPlayerForFooter(PartyListAction arg0) {
        // Get
        int selfApiPlayerForFooterCS = 45;
        Linkage linkage = Linkage.cells.get(selfApiPlayerForFooterCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(selfApiPlayerForFooterCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerGetterType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(selfApiPlayerForFooterCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 46, reads the leader name from the player leaderOf returns.
     */
    private static String leaderName(APIPlayer arg0) {
        // Get
        int leaderNameCS = 46;
        Linkage linkage = Linkage.cells.get(leaderNameCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(leaderNameCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerNameType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(leaderNameCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 47, gives the party's leader as an APIPlayer.
     */
    private static APIPlayer leaderOf(Party arg0) {
        // Get
        int leaderOfCS = 47;
        Linkage linkage = Linkage.cells.get(leaderOfCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(leaderOfCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                leaderType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(leaderOfCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One Party in, an APIPlayer out.
     */
    private static MethodType leaderType() {
        return MethodType.methodType(APIPlayer.class, new Class<?>[] {Party.class});
    }

    /**
     * Slot 48, gives the party whose leader is named.
     */
    private static Party partyForLeader(APIPlayer arg0) {
        // Get
        int partyForLeaderCS = 48;
        Linkage linkage = Linkage.cells.get(partyForLeaderCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(partyForLeaderCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                partyType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(partyForLeaderCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (Party) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 49, supplies the player whose party's leader is looked up.
     */
    private static APIPlayer selfApiPlayerForLeader(PartyListAction arg0) {
        // Get
        int selfApiPlayerForLeaderCS = 49;
        Linkage linkage = Linkage.cells.get(selfApiPlayerForLeaderCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(selfApiPlayerForLeaderCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerGetterType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(selfApiPlayerForLeaderCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 50, sends the count and member-list line, the last output of perform.
     */
    private static void sendMemberLine(APIPlayer arg0, String arg1) {
        // Get
        int sendMemberLineCS = 50;
        Linkage linkage = Linkage.cells.get(sendMemberLineCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(sendMemberLineCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                sendMessageType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(sendMemberLineCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 51, gives the recipient of the count and member-list line.
     */
    private static APIPlayer selfApiPlayerForFinal(PartyListAction arg0) {
        // Get
        int selfApiPlayerForFinalCS = 51;
        Linkage linkage = Linkage.cells.get(selfApiPlayerForFinalCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(selfApiPlayerForFinalCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerGetterType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(selfApiPlayerForFinalCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 52, turns the final line's builder into the String that is sent.
     */
    private static String buildMemberLine(StringBuilder arg0) {
        // Get
        int buildMemberLineCS = 52;
        Linkage linkage = Linkage.cells.get(buildMemberLineCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(buildMemberLineCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                builderToStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(buildMemberLineCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 53, appends the collected entries, already turned into a String by builderToString,
     * after strings[7].
     */
    private static StringBuilder appendMemberList(StringBuilder arg0, String arg1) {
        // Get
        int appendMemberListCS = 53;
        Linkage linkage = Linkage.cells.get(appendMemberListCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendMemberListCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendMemberListCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 54, appends strings[7] between the count and the member list.
     */
    private static StringBuilder appendMemberListLabel(StringBuilder arg0, String arg1) {
        // Get
        int appendMemberListLabelCS = 54;
        Linkage linkage = Linkage.cells.get(appendMemberListLabelCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendMemberListLabelCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendMemberListLabelCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 55, appends the member count as a primitive int.
     */
    private static StringBuilder appendCount(StringBuilder arg0, int arg1) {
        // Get
        int appendCountCS = 55;
        Linkage linkage = Linkage.cells.get(appendCountCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendCountCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendIntType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendCountCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The second parameter is primitive int; a boxed Integer would not match exactly.
     */
    private static MethodType appendIntType() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[] {StringBuilder.class, int.class});
    }

    /**
     * Slot 56, appends strings[6] after the viewer's name in the final line.
     */
    private static StringBuilder appendCountLabel(StringBuilder arg0, String arg1) {
        // Get
        int appendCountLabelCS = 56;
        Linkage linkage = Linkage.cells.get(appendCountLabelCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendCountLabelCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendCountLabelCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 57, the first append of the final line, adding the viewer's name.
     */
    private static StringBuilder appendCountName(StringBuilder arg0, String arg1) {
        // Get
        int appendCountNameCS = 57;
        Linkage linkage = Linkage.cells.get(appendCountNameCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendCountNameCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendCountNameCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 58, reads the viewer name that opens the final line.
     */
    private static String selfNameForCount(APIPlayer arg0) {
        // Get
        int selfNameForCountCS = 58;
        Linkage linkage = Linkage.cells.get(selfNameForCountCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(selfNameForCountCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerNameType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(selfNameForCountCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 59, supplies the player whose name opens the final line.
     */
    private static APIPlayer selfApiPlayerForCount(PartyListAction arg0) {
        // Get
        int selfApiPlayerForCountCS = 59;
        Linkage linkage = Linkage.cells.get(selfApiPlayerForCountCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(selfApiPlayerForCountCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerGetterType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(selfApiPlayerForCountCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 60, gives the member map's size, which counts every key, the viewer's included.
     */
    private static int memberCount(HashMap arg0) {
        // Get
        int memberCountCS = 60;
        Linkage linkage = Linkage.cells.get(memberCountCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(memberCountCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                sizeType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(memberCountCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One HashMap in, a primitive int out.
     */
    private static MethodType sizeType() {
        return MethodType.methodType(int.class, new Class<?>[] {HashMap.class});
    }

    /**
     * Slot 61, fetches the member map again for the count, separately from slot 13 used by the
     * loop.
     */
    private static HashMap memberMapOf(Party arg0) {
        // Get
        int memberMapOfCS = 61;
        Linkage linkage = Linkage.cells.get(memberMapOfCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(memberMapOfCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                membersType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(memberMapOfCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 62, gives the party whose member map is counted.
     */
    private static Party partyOfCount(APIPlayer arg0) {
        // Get
        int partyOfCountCS = 62;
        Linkage linkage = Linkage.cells.get(partyOfCountCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(partyOfCountCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                partyType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(partyOfCountCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (Party) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 63, supplies the player whose party is counted.
     */
    private static APIPlayer selfApiPlayerForMembers(PartyListAction arg0) {
        // Get
        int selfApiPlayerForMembersCS = 63;
        Linkage linkage = Linkage.cells.get(selfApiPlayerForMembersCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(selfApiPlayerForMembersCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerGetterType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(selfApiPlayerForMembersCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 64, turns the accumulated member list into a String; empty when no one but the viewer
     * was listed.
     */
    private static String builderToString(StringBuilder arg0) {
        // Get
        int builderToStringCS = 64;
        Linkage linkage = Linkage.cells.get(builderToStringCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(builderToStringCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                builderToStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(builderToStringCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 65, turns the toString builder into the returned String.
     */
    private static String finishBuilder(StringBuilder arg0) {
        // Get
        int finishBuilderCS = 65;
        Linkage linkage = Linkage.cells.get(finishBuilderCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(finishBuilderCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                builderToStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(finishBuilderCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 66, appends strings[11] as the last piece of toString.
     */
    private static StringBuilder appendToStringSuffix(StringBuilder arg0, String arg1) {
        // Get
        int appendToStringSuffixCS = 66;
        Linkage linkage = Linkage.cells.get(appendToStringSuffixCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendToStringSuffixCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendToStringSuffixCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 67, appends the player to the toString text, widened to Object.
     */
    private static StringBuilder appendObject(StringBuilder arg0, Object arg1) {
        // Get
        int appendObjectCS = 67;
        Linkage linkage = Linkage.cells.get(appendObjectCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendObjectCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendObjectType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendObjectCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The second parameter is Object, so the APIPlayer argument is widened before the exact call.
     */
    private static MethodType appendObjectType() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[] {StringBuilder.class, Object.class});
    }

    /**
     * Slot 68, appends strings[10] to a fresh builder as the first piece of toString.
     */
    private static StringBuilder appendToStringPrefix(StringBuilder arg0, String arg1) {
        // Get
        int appendToStringPrefixCS = 68;
        Linkage linkage = Linkage.cells.get(appendToStringPrefixCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(appendToStringPrefixCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                appendStringType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(appendToStringPrefixCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 69, supplies the player shown by toString.
     */
    private static APIPlayer selfApiPlayerForToString(PartyListAction arg0) {
        // Get
        int selfApiPlayerForToStringCS = 69;
        Linkage linkage = Linkage.cells.get(selfApiPlayerForToStringCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(selfApiPlayerForToStringCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerGetterType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(selfApiPlayerForToStringCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 70, supplies the player whose hash feeds hashCode.
     */
    private static APIPlayer apiPlayerForHash(PartyListAction arg0) {
        // Get
        int apiPlayerForHashCS = 70;
        Linkage linkage = Linkage.cells.get(apiPlayerForHashCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(apiPlayerForHashCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerGetterType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(apiPlayerForHashCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 71, gives a player's hash. hashCode only calls it with a non-null argument because it
     * checks for null first.
     */
    private static int hashOf(Object arg0) {
        // Get
        int hashOfCS = 71;
        Linkage linkage = Linkage.cells.get(hashOfCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(hashOfCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                hashType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(hashOfCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * One Object in, a primitive int out.
     */
    private static MethodType hashType() {
        return MethodType.methodType(int.class, new Class<?>[] {Object.class});
    }

    /**
     * Slot 72, receives the other action first and this one second; a false result makes equals
     * return false.
     */
    private static boolean sameClass(PartyListAction arg0, Object arg1) {
        // Get
        int sameClassCS = 72;
        Linkage linkage = Linkage.cells.get(sameClassCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(sameClassCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                sameClassType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(sameClassCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The first parameter is a PartyListAction and the second an Object, matching the argument
     * order in equals.
     */
    private static MethodType sameClassType() {
        return MethodType.methodType(boolean.class, new Class<?>[] {PartyListAction.class, Object.class});
    }

    /**
     * Slot 73, supplies this action's player for equals.
     */
    private static APIPlayer selfApiPlayerForEquals(PartyListAction arg0) {
        // Get
        int selfApiPlayerForEqualsCS = 73;
        Linkage linkage = Linkage.cells.get(selfApiPlayerForEqualsCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(selfApiPlayerForEqualsCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerGetterType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(selfApiPlayerForEqualsCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 74, supplies the other action's player for equals.
     */
    private static APIPlayer otherPlayerOf(PartyListAction arg0) {
        // Get
        int otherPlayerOfCS = 74;
        Linkage linkage = Linkage.cells.get(otherPlayerOfCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(otherPlayerOfCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerGetterType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(otherPlayerOfCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 75, the last index in Linkage.cells, decides equality of two players when this action's
     * player is not null.
     */
    private static boolean objectsEqual(Object arg0, Object arg1) {
        // Get
        int objectsEqualCS = 75;
        Linkage linkage = Linkage.cells.get(objectsEqualCS);
        // Build
        if (linkage == null) {
            try {
                linkage = Linkage.keep(objectsEqualCS,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                objectsEqualType()),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(objectsEqualCS,
                        null,
                        e);
            }
        }
        // Invoke
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Two Object parameters and a primitive boolean return.
     */
    private static MethodType objectsEqualType() {
        return MethodType.methodType(boolean.class, new Class<?>[] {Object.class, Object.class});
    }
}
