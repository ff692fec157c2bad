/*
 * Accepts a pending party request for one player and, when it matches, adds that player to the
 * party, writes the party id to the player's database record and announces the join to the party.
 * perform drives the flow. Apart from creating StringBuilders, each call it makes goes through a
 * private static helper that links a call site once, through the bootstrap method and the
 * lookupSpecs table, and keeps it in a shared Linkage cell. The static initializer fills
 * constants, then strings, then lookupSpecs, because each table indexes into the ones before it.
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
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.ModuleAction;
import net.galrevik.modules.party.PartyModule;
import net.galrevik.modules.party.models.Party;
import net.galrevik.modules.party.models.PartyRankType;
import net.galrevik.modules.party.models.PartyRequest;
import net.galrevik.modules.party.models.PartyUpdateType;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.adapter.database.model.Rank;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Holds one accept request as a player and a party id. Both fields are final and set only in the
 * constructor, so equals, hashCode and toString always work from the values the action was built
 * with.
 */
public class PartyAcceptAction extends ModuleAction {

    /**
     * Text table filled by initStrings with constants[49] = 0x69 ^ 0x59 = 48 slots. perform and
     * toString take message pieces from it, and bootstrap takes its split separator from it. A
     * slot holds null when its decrypt routine caught an exception.
     */
    private static String[] strings;
    /**
     * Id of the party being joined. perform matches requests against it, and it is the id written
     * to the database player.
     */
    public final int partyId;
    /**
     * Member descriptions indexed by the decimal number that bootstrap parses from a call-site
     * name. Each entry splits into an owner class name, a member name, a descriptor or field-type
     * index, and a kind marker that is judged only by its length. Its size is constants[12] = 0x15
     * ^ 0x33 = 38.
     */
    private static String[] lookupSpecs;
    /**
     * The accepting player: it receives every early-exit reply, and its UUID becomes the new
     * member key.
     */
    public final APIPlayer apiPlayer;
    /**
     * Integer table from initConstants that every table size and index in the class reads, e.g.
     * constants[0] = 0, constants[1] = 1 and constants[2] = 2. Changing one entry moves every
     * lookup that uses it.
     */
    private static int[] constants;
    /**
     * Field types for getter and setter handles, indexed by the number in a field spec's third
     * part. It has four slots, set to APIPlayer, int, PartyRankType and PartyUpdateType at indexes
     * 0, 1, 2 and 3.
     */
    private static Class[] bootstrapClasses;

    // the constant table has to be filled first, the other tables index into it
    static {
        initConstants();
        // initLookupSpecs copies its entries out of strings, so this call must come before it. In
        // the other order the strings array would still be null and the static initializer would
        // throw.
        initStrings();
        initLookupSpecs();
    }

    /**
     * Runs the accept as a chain of guards, each ending with a reply to the player. The player
     * must not already be in a party, a request matching both player and party must exist, and the
     * party must still exist. Only then is the member added, the party updated, the database
     * player saved and the join broadcast.
     */
    @Override
    public void perform() {
        // When this check is true, no request is searched for or removed, so the request list
        // stays exactly as it was.
        if (isInParty(apiPlayerOf(this))) {
            // The reply is the player's name followed by strings[0]: the inner append adds the
            // name to the empty builder first, and the outer append adds the text after it.
            sendMessage(apiPlayerOf2(this),
                    buildString(appendString(appendString2(new StringBuilder(), getName(apiPlayerOf3(this))),
                            strings[constants[0]])));
            return;
        }
        // Stays null unless some request matches both this player's UUID and partyId. The null
        // check below relies on that.
        PartyRequest request = null;
        // Iterates the list returned by getRequests. It is a different call site from getRequests2
        // below, so the two calls are linked and cached separately.
        Iterator iterator = iteratorOf(getRequests());
        // The loop has no break, so with several matching requests the last one in iteration order
        // is the one kept. Every match carries the same party id, so which one wins matters only
        // for the object passed to the party lookups.
        while (hasNext(iterator)) {
            PartyRequest partyRequest = (PartyRequest) next(iterator);
            // Both conditions must hold. A request from this player for another party, or for this
            // party from another player, is skipped.
            if (uuidEquals(getRequestUuid(partyRequest), getUuid(apiPlayerOf4(this))) &&
                    getRequestPartyId(partyRequest) == partyIdOf(this)) {
                request = partyRequest;
            }
        }
        // No match found: the player gets their name followed by strings[1], and nothing is
        // removed.
        if (request == null) {
            sendMessage2(apiPlayerOf5(this),
                    buildString2(appendString3(appendString4(new StringBuilder(), getName2(apiPlayerOf6(this))),
                            strings[constants[1]])));
            return;
        }
        // Drops every request with this party id and this player's UUID, not only the one found,
        // so duplicates go together. This runs before the party-exists check, so the request is
        // gone even when the party turns out to be missing.
        removeIf(getRequests2(), (Predicate<PartyRequest>) requests -> {
            // The ternary yields constants[1] = 1 on a match and constants[0] = 0 otherwise.
            // Comparing with 0 turns that back into true or false for the predicate.
            return (getRequestPartyId2(requests) == partyIdOf2(this)
                    && uuidEquals2(getRequestUuid2(requests), getUuid2(apiPlayerOf7(this))) ? constants[1]
                    : constants[0]) != 0;
        });
        // Reached with the request already removed. A missing party only produces the name plus
        // strings[2] reply, and the request is not restored.
        if (!(partyExists(getPartyModule(), getRequestPartyId3(request)))) {
            sendMessage3(apiPlayerOf8(this),
                    buildString3(appendString5(appendString6(new StringBuilder(), getName3(apiPlayerOf9(this))),
                            strings[constants[2]])));
            return;
        }
        // Fetched by the request's party id, which equals partyId because the search loop only
        // accepted requests with that id.
        Party party = getParty(getPartyModule2(), getRequestPartyId4(request));
        // The player's UUID goes into the member map of the fetched party as the key, with the
        // default rank type as the value.
        putMember(getMembers(party), getUuid3(apiPlayerOf10(this)), getDefaultRankType());
        // The steps run in a fixed order: member entry, then party update, then database record,
        // then broadcast. Moving the update before putMember would run it without the new entry in
        // the map.
        updateParty(party, getUpdateType());
        // partyIdOf3 reads this action's id rather than the request's. The two are equal here
        // because of the search loop's condition.
        setPartyId(getDatabasePlayer(apiPlayerOf11(this)), partyIdOf3(this));
        // Takes its own database-player lookup, made after the id was set. The save therefore
        // carries the new id when both lookups return the same object.
        updateDatabasePlayer(getDatabasePlayer2(apiPlayerOf12(this)));
        // The announcement reads strings[3], the player's rank name, strings[4], the player's name
        // and strings[5], in that order, because the innermost append runs first.
        broadcast(party, buildString4(appendString7(
                appendString8(appendString9(appendString10(appendString11(new StringBuilder(), strings[constants[3]]),
                        getRankName(getRank(apiPlayerOf13(this)))), strings[constants[4]]),
                        getName4(apiPlayerOf14(this))), strings[constants[5]])));
    }

    /**
     * Returns partyId through call-site cell 74 rather than reading the field directly.
     */
    public int getPartyId() {
        return partyIdOf4(this);
    }

    /**
     * Produces strings[6], the player, strings[7], the party id and strings[8], in that order. The
     * indexes come from constants[8] = 0xeb ^ 0xa1 ^ (1 ^ 0x4d) = 0x4a ^ 0x4c = 6, constants[9] =
     * 0x41 ^ 0x46 = 7 and constants[10] = 8.
     */
    @Override
    public String toString() {
        return buildString5(appendString12(appendInt(appendString13(appendObject(
                appendString14(new StringBuilder(), strings[constants[8]]), apiPlayerOf15(this)),
                strings[constants[9]]), partyIdOf5(this)), strings[constants[10]]));
    }

    /**
     * Returns apiPlayer through call-site cell 83.
     */
    public APIPlayer getApiPlayer() {
        return apiPlayerOf16(this);
    }

    /**
     * Turns Base64 text back into a string. The key's UTF-8 bytes are digested and cut to 8 bytes,
     * those bytes form a DES key, and the decoded data is run through the cipher. Any exception is
     * printed and null is returned, which leaves null in the strings slot being filled.
     */
    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("")
                            .digest(key.getBytes(StandardCharsets.UTF_8)), constants[10]),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode constants[2] = 2 is Cipher.DECRYPT_MODE, so doFinal below decrypts.
            cipher.init(constants[2], keySpec);
            // The Base64 step comes first because the cipher works on raw bytes. The plaintext
            // bytes are read back as UTF-8.
            return new String(
                    cipher.doFinal(
                            Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills slots of strings, each from one of the three decrypt routines with its own data and
     * key. The slots are written in an order that does not follow their numbers, so a slot's index
     * says nothing about when it was set.
     */
    private static void initStrings() {
        // constants[49] = 48 slots. The highest slot written, constants[48] = (0x97 ^ 0x9a) ^
        // (0x66 ^ 0x44) = 0x0d ^ 0x22 = 47, fits inside.
        strings = new String[constants[49]];
        // The first six slots written, 0 to 5, are the message pieces perform uses: 0 to 2 for the
        // three early-exit replies and 3 to 5 for the broadcast.
        strings[constants[0]] = decryptDes(
                "" + "" + "" + "" + "", "" + "");
        strings[constants[1]] = decryptDes(
                "" + "" + "" + "" + "" + "" + "" + "" + "", "" + "" + "" + "" + "" + "" + "");
        strings[constants[2]] = decryptXor(
                "" + "" + "" + "" + "", "" + "");
        strings[constants[3]] = decryptDes("", "");
        strings[constants[4]] = decryptDes(
                "" + "" + "" + "" + "" + "" + "" + "" + "" + "",
                "" + "");
        strings[constants[5]] = decryptDes("", "");
        // Slots 6, 7 and 8, written here and in the next two lines, are the pieces toString places
        // around the player and the party id.
        strings[constants[8]] = decryptDesDefault(
                "", "" + "" + "" + "" + "" + "");
        strings[constants[9]] = decryptDesDefault("", "" + "" + "");
        strings[constants[10]] = decryptDes("" + "" + "" + "", "" + "");
        // Slot 9: constants[11] works out to 9, and bootstrap splits every lookup spec on the text
        // stored here.
        strings[constants[11]] = decryptDes("", "");
        // The remaining slots are the spec texts that initLookupSpecs copies into lookupSpecs.
        strings[constants[14]] = decryptDesDefault(
                "" + "" + "" + "" + "",
                "" + "");
        strings[constants[16]] = decryptDes("", "");
        strings[constants[17]] = decryptDesDefault(
                "", "" + "" + "" + "" + "");
        strings[constants[18]] = decryptDesDefault(
                "", "" + "");
        strings[constants[20]] = decryptDes(
                "", "");
        strings[constants[22]] = decryptXor("", "");
        strings[constants[24]] = decryptDes(
                "", "" + "" + "");
        strings[constants[25]] = decryptDesDefault(
                "", "" + "");
        strings[constants[27]] = decryptDesDefault("", "" + "" + "");
        strings[constants[29]] = decryptDesDefault(
                "", "");
        strings[constants[30]] = decryptXor(
                "", "");
        strings[constants[31]] = decryptDes("", "" + "");
        strings[constants[23]] = decryptXor(
                "", "");
        strings[constants[32]] = decryptDesDefault("" + "" + "" + "" + "", "");
        strings[constants[26]] = decryptDes("", "");
        strings[constants[33]] = decryptDes("", "");
        strings[constants[21]] = decryptDes("", "");
        strings[constants[19]] = decryptDesDefault("" + "" + "", "");
        strings[constants[35]] = decryptDesDefault(
                "", "");
        strings[constants[34]] = decryptDes("" + "", "");
        strings[constants[13]] = decryptXor("", "");
        strings[constants[37]] = decryptXor(
                "", "" + "" + "");
        strings[constants[39]] = decryptXor("", "");
        strings[constants[40]] = decryptXor("" + "" + "" + "" + "", "");
        strings[constants[15]] = decryptDes("" + "", "");
        strings[constants[38]] = decryptDes("" + "", "" + "" + "");
        strings[constants[28]] = decryptDesDefault("" + "", "" + "");
        strings[constants[36]] = decryptDes("" + "" + "", "");
        strings[constants[12]] = decryptXor("", "" + "" + "");
        strings[constants[41]] = decryptXor("" + "", "" + "" + "" + "" + "" + "");
        strings[constants[42]] = decryptDes("" + "", "" + "");
        strings[constants[43]] = decryptDesDefault("", "" + "");
        strings[constants[44]] = decryptDes("" + "", "");
        strings[constants[7]] = decryptDesDefault("", "");
        strings[constants[45]] = decryptDes("" + "" + "", "" + "");
        strings[constants[46]] = decryptXor("" + "", "" + "" + "");
        strings[constants[47]] = decryptXor("" + "", "" + "");
        strings[constants[48]] = decryptDesDefault("" + "", "");
    }

    // Links a call site from its entry in lookupSpecs to a method or field handle.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
            throws IllegalAccessException, NoSuchMethodException {
        // Every failure inside this try is printed, and null is returned instead of a call site.
        try {
            // The call-site name must be a decimal index into lookupSpecs. The spec is split on
            // strings[constants[11]], and constants[11] = (108 + 95 - 37 + 21) ^ (122 + 5 - 82 +
            // 133) = 187 ^ 178 = 9, so the separator is strings[9].
            String[] parts = lookupSpecs[Integer.parseInt(name)].split(strings[constants[11]]);
            // Part 0 is a fully qualified class name. An unknown name throws
            // ClassNotFoundException, which the catch below reports.
            Class owner = Class.forName(parts[constants[0]]);
            String memberName = parts[constants[1]];
            Object handle = null;
            // Only the length of part 3 is used, not its characters. Lengths 0 to 2 select a
            // method, 3 to 5 a field accessor, and anything longer a static setter.
            int kind = parts[constants[3]].length();
            if (kind <= constants[2]) {
                // For methods, part 2 is a JVM method descriptor such as (Ljava/lang/String;)V,
                // resolved with this class's loader so that project types can be named in it.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[2]],
                        PartyAcceptAction.class.getClassLoader());
                if (kind == constants[2]) {
                    // Length exactly 2 selects an instance method, so the handle takes the
                    // receiver as its first argument.
                    handle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    // Length 0 or 1 selects a static method.
                    handle = lookup.findStatic(owner, memberName, descriptor);
                }
            } else {
                // For fields, part 2 is instead a decimal index into bootstrapClasses, e.g. "1"
                // picks int. An index of 4 or more throws and ends in the catch.
                Class fieldType = bootstrapClasses[Integer.parseInt(parts[constants[2]])];
                if (kind == constants[3]) {
                    // Length 3 selects an instance getter, whose handle takes the owner object and
                    // returns the field value.
                    handle = lookup.findGetter(owner, memberName, fieldType);
                } else {
                    if (kind == constants[4]) {
                        // Length 4 selects a static getter, whose handle takes no arguments.
                        handle = lookup.findStaticGetter(owner, memberName, fieldType);
                    } else {
                        if (kind == constants[5]) {
                            // Length 5 selects an instance setter, whose handle takes the owner
                            // and the new value and returns void.
                            handle = lookup.findSetter(owner, memberName, fieldType);
                        } else
                            handle = lookup.findStaticSetter(owner, memberName, fieldType);
                    }
                }
            }
            // A ConstantCallSite's target can never change after linking, so each helper can cache
            // the site for the life of the class.
            return new ConstantCallSite((MethodHandle) handle);
        } catch (Exception e) {
            // Returning null here makes Linkage.link reject the result as not a CallSite and wrap
            // that in a BootstrapMethodError, which the calling helper then caches.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes data into a UTF-8 string, then XORs each character with the key character at
     * the same position, wrapping around the key. With a two-character key, characters 0, 1 and 2
     * use key characters 0, 1 and 0.
     */
    private static String decryptXor(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // keyIndex and index start at constants[0] = 0 and step together, so the key position is
        // always index modulo the key length.
        int keyIndex = constants[0];
        char[] chars = data.toCharArray();
        int length = chars.length;
        int index = constants[0];
        while (index < length) {
            char c = chars[index];
            // XOR of two chars is an int, so the cast back to char is required. The same key
            // undoes the operation.
            builder.append((char) (c ^ keyChars[(keyIndex % keyChars.length)]));
            keyIndex++;
            index++;
        }
        return String.valueOf(builder);
    }

    /**
     * Builds 50 fixed integers from XOR, sums and string lengths. Additive operators bind tighter
     * than ^, so in mixed lines each sum is formed before the XOR.
     */
    private static void initConstants() {
        constants = new int[50];
        // 0xdd ^ 0x88 = 0x55 and 0x60 ^ 0x35 = 0x55, so this is 0x55 & ~0x55 = 0.
        constants[0] = (0xdd ^ 0x88) & ~(0x60 ^ 0x35);
        // This line and the next two take the lengths of one, two and three spaces, giving 1, 2
        // and 3.
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        // 0x78 ^ 0x7c = 4, also the size of bootstrapClasses. The next line gives 0x1a ^ 0x1f = 5.
        constants[4] = 0x78 ^ 0x7c;
        constants[5] = 0x1a ^ 0x1f;
        // 0x36 ^ 0x0d = 0x3b = 59, the multiplier hashCode uses.
        constants[6] = 0x36 ^ 0xd;
        // 0xbe ^ 0x95 = 0x2b = 43, the value hashCode adds when the player is null.
        constants[7] = 0xbe ^ 0x95;
        // 0x4a ^ (1 ^ 0x4d) = 0x4a ^ 0x4c = 6. toString uses it as its first text slot.
        constants[8] = 0xeb ^ 0xa1 ^ (1 ^ 0x4d);
        constants[9] = 0xda ^ 0x9b ^ (0x36 ^ 0x70);
        // (97 + 39 - 92 + 105) ^ (143 + 47 - 158 + 125) = 149 ^ 157 = 8. It is both a slot index
        // and the DES key length.
        constants[10] = 97 + 39 - 92 + 105 ^ 143 + 47 - 158 + 125;
        // 187 ^ 178 = 9, the slot of the separator that bootstrap splits specs on.
        constants[11] = 108 + 95 - 37 + 21 ^ 122 + 5 - 82 + 133;
        // 0x15 ^ 0x33 = 0x26 = 38, the number of lookupSpecs slots.
        constants[12] = 0x15 ^ 0x33;
        constants[13] = 0x67 ^ 0x79;
        constants[14] = 0x20 ^ 0x2a;
        constants[15] = 2 ^ 0x20;
        constants[16] = 0x7f ^ 0x74;
        constants[17] = 0xb5 ^ 0xb9;
        constants[18] = 0x63 ^ 0x6e;
        constants[19] = 0xb4 ^ 0xaf;
        constants[20] = 0xcb ^ 0xc5;
        constants[21] = 0x9d ^ 0x87;
        constants[22] = 0 ^ 0x78 ^ (0xdf ^ 0xa8);
        constants[23] = 8 ^ 0x1e;
        constants[24] = 139 + 126 - 261 + 153 ^ 103 + 14 - 89 + 113;
        constants[25] = 0x2d ^ 0x3c;
        constants[26] = 0x74 ^ 0x6c;
        constants[27] = 0x6d ^ 0x7f;
        constants[28] = 0x1f ^ 3 ^ (0x22 ^ 0x1a);
        constants[29] = 0xb3 ^ 0xa0;
        constants[30] = 0x3b ^ 0x2f;
        constants[31] = 9 + 6 - -55 + 106 ^ 39 + 96 - 33 + 63;
        constants[32] = 0x6e ^ 0x1e ^ (0x47 ^ 0x20);
        constants[33] = 12 + 89 - 10 + 59 ^ 58 + 9 - 35 + 111;
        constants[34] = 0x1b ^ 6;
        constants[35] = 0x6c ^ 0x44 ^ (0x70 ^ 0x44);
        constants[36] = 0x2d ^ 0x55 ^ (0x35 ^ 0x68);
        constants[37] = 0x6c ^ 0x71 ^ "  ".length();
        constants[38] = 0x75 ^ 0x13 ^ (0x2c ^ 0x69);
        constants[39] = 74 + 13 - 73 + 172 ^ 81 + 99 - 105 + 79;
        constants[40] = 0x11 ^ 0x30;
        constants[41] = 0x22 ^ 0x56 ^ (0x1f ^ 0x4c);
        constants[42] = 0x6d ^ 0x45;
        constants[43] = 44 + 97 - 40 + 26 ^ (0xfc ^ 0xaa);
        constants[44] = 0x76 ^ 0x5c;
        constants[45] = 0x96 ^ 0x86 ^ (0xa0 ^ 0x9c);
        constants[46] = 0xa8 ^ 0x85;
        constants[47] = 0x77 ^ 0x59;
        constants[48] = 0x97 ^ 0x9a ^ (0x66 ^ 0x44);
        // 0x69 ^ 0x59 = 0x30 = 48, the number of strings slots.
        constants[49] = 0x69 ^ 0x59;
    }

    /**
     * Copies spec texts from strings into lookupSpecs slots, then fills bootstrapClasses. Every
     * entry it copies comes from strings, so it must run after initStrings, and a null strings
     * entry becomes a null spec.
     */
    private static void initLookupSpecs() {
        // constants[12] = 38 spec slots. bootstrap can only link names that parse to an index
        // below that.
        lookupSpecs = new String[constants[12]];
        lookupSpecs[constants[13]] = strings[constants[14]];

        lookupSpecs[constants[15]] = strings[constants[16]];

        lookupSpecs[constants[5]] = strings[constants[17]];

        lookupSpecs[constants[11]] = strings[constants[18]];

        lookupSpecs[constants[19]] = strings[constants[20]];

        lookupSpecs[constants[21]] = strings[constants[22]];

        lookupSpecs[constants[23]] = strings[constants[24]];

        lookupSpecs[constants[18]] = strings[constants[25]];

        lookupSpecs[constants[26]] = strings[constants[27]];

        lookupSpecs[constants[28]] = strings[constants[29]];

        lookupSpecs[constants[1]] = strings[constants[30]];

        lookupSpecs[constants[4]] = strings[constants[31]];

        lookupSpecs[constants[24]] = strings[constants[23]];

        lookupSpecs[constants[29]] = strings[constants[32]];

        lookupSpecs[constants[0]] = strings[constants[26]];

        lookupSpecs[constants[25]] = strings[constants[33]];

        lookupSpecs[constants[32]] = strings[constants[21]];

        lookupSpecs[constants[34]] = strings[constants[19]];

        lookupSpecs[constants[30]] = strings[constants[35]];

        lookupSpecs[constants[3]] = strings[constants[34]];

        lookupSpecs[constants[36]] = strings[constants[13]];

        lookupSpecs[constants[27]] = strings[constants[37]];

        lookupSpecs[constants[38]] = strings[constants[39]];

        lookupSpecs[constants[9]] = strings[constants[40]];

        lookupSpecs[constants[17]] = strings[constants[15]];

        lookupSpecs[constants[40]] = strings[constants[38]];

        lookupSpecs[constants[35]] = strings[constants[28]];

        lookupSpecs[constants[39]] = strings[constants[36]];

        lookupSpecs[constants[2]] = strings[constants[12]];

        lookupSpecs[constants[33]] = strings[constants[41]];

        lookupSpecs[constants[22]] = strings[constants[42]];

        lookupSpecs[constants[20]] = strings[constants[43]];

        lookupSpecs[constants[10]] = strings[constants[44]];

        lookupSpecs[constants[37]] = strings[constants[7]];

        lookupSpecs[constants[8]] = strings[constants[45]];

        lookupSpecs[constants[14]] = strings[constants[46]];

        lookupSpecs[constants[16]] = strings[constants[47]];

        lookupSpecs[constants[31]] = strings[constants[48]];

        // constants[4] = 4 slots, matching the four assignments below. Their indexes constants[0],
        // [2], [3] and [1] are 0, 2, 3 and 1.
        bootstrapClasses = new Class[constants[4]];
        bootstrapClasses[constants[0]] = APIPlayer.class;

        bootstrapClasses[constants[2]] = PartyRankType.class;

        bootstrapClasses[constants[3]] = PartyUpdateType.class;

        // Integer.TYPE is the primitive int class, so a field spec naming index 1 links to an int
        // field rather than to Integer.
        bootstrapClasses[constants[1]] = Integer.TYPE;
    }

    /**
     * Starts at 1, computes result * 59 + partyId, then multiplies by 59 again and adds the
     * player's hash, or 43 when the player is null. For example, partyId 3 with a null player
     * gives 1 * 59 + 3 = 62, then 62 * 59 + 43 = 3701. Larger values wrap silently, as int
     * arithmetic does.
     */
    @Override
    public int hashCode() {
        int PRIME;
        int result;
        // PRIME holds the same 59 that the multiplications below read directly from constants[6].
        PRIME = constants[6];
        result = constants[1];
        result = result * constants[6] + partyIdOf6(this);
        Object $apiPlayer = apiPlayerOf17(this);
        // The null check comes before hashCodeOf, so a null player is never handed to that call.
        result = result * constants[6] + ($apiPlayer == null ? constants[7] : hashCodeOf($apiPlayer));
        return result;
    }

    /**
     * Stores both values as given and checks neither. equals and hashCode cope with a null player.
     */
    public PartyAcceptAction(APIPlayer apiPlayer, int partyId) {
        this.apiPlayer = apiPlayer;
        this.partyId = partyId;
    }

    /**
     * Two actions are equal when the other is a PartyAcceptAction that accepts this one through
     * canEqual, has the same partyId, and has an equal player, where two null players count as
     * equal. constants[1] != 0 reads as true and constants[0] != 0 as false.
     */
    @Override
    public boolean equals(Object o) {
        // Same reference: returns true at once, without looking at any field.
        if (o == this)
            return constants[1] != 0;
        if (!(o instanceof PartyAcceptAction))
            return constants[0] != 0;
        PartyAcceptAction other = (PartyAcceptAction) o;
        // Given the other object first and this one second, so the other side decides whether it
        // accepts the comparison. That keeps equals symmetric when a subclass narrows canEqual.
        if (!otherCanEqual(other, this))
            return constants[0] != 0;
        // Party ids are compared before players, so the cheaper int check can reject first.
        if (partyIdOf7(this) != partyIdOf8(other))
            return constants[0] != 0;
        Object _this = apiPlayerOf18(this);
        Object _other = apiPlayerOf19(other);
        // A null player equals only a null player. Otherwise objectEquals compares the two, with
        // this action's player as the first argument.
        if (_this == null ? _other != null : !objectEquals(_this, _other))
            return constants[0] != 0;
        return constants[1] != 0;
    }

    /**
     * Accepts any PartyAcceptAction, subclasses included. A subclass that overrides this can
     * refuse comparison with plain instances, which equals honours through otherCanEqual.
     */
    public boolean canEqual(Object other) {
        return other instanceof PartyAcceptAction;
    }

    /**
     * Same steps as decryptDes, except that the whole digest, not cut to any length, is the key,
     * and the key algorithm and cipher transformation come from this method's own literals instead
     * of DES. A failure again prints the stack trace and returns null.
     */
    private static String decryptDesDefault(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(
                    MessageDigest.getInstance("")
                            .digest(key.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE, as in decryptDes.
            cipher.init(constants[2], keySpec);
            return new String(
                    cipher.doFinal(
                            Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Caches each linked call site, or the error from linking it, in its own cell.
    private static final class Linkage {
        /**
         * One cell per helper, indexes 0 to 92. A cell goes from null to a Linkage once and is
         * never replaced, because keep only writes into an empty cell.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(93);
        /**
         * Only one of the two is used: value after a successful link, or error after a failed one.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into a cell that is still null, and the cell is then read
         * again. When two threads link the same cell at once, both go on with whichever Linkage
         * was stored first, and the loser's work is dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is thrown again on every call, so a member that failed to link keeps
         * failing without a new lookup.
         */
        Object get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        /**
         * Invokes the bootstrap with lookup, name and type, then requires a CallSite whose target
         * type equals the requested type in arguments[2]. The helpers call invokeExact, which
         * needs that exact match.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made;
                if (!((made = bootstrap.invokeWithArguments(arguments)) instanceof CallSite))
                    throw new ClassCastException();
                // A type mismatch is raised here at link time, so it is cached once instead of
                // surfacing on every call.
                if (!((CallSite) made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return (CallSite) made;
            } catch (Error e) {
                // Errors pass through untouched, and LinkageErrors among them get cached by the
                // caller.
                throw e;
            } catch (Throwable e) {
                // Any other throwable becomes a BootstrapMethodError, itself a LinkageError, so
                // the helpers' catch can cache it.
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters, invokes it, and passes the result through an identity handle for the class
         * in arguments[2], which casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Maps a reflective exception to a linkage error. It returns the cause if that is already
         * one. Otherwise it picks IllegalAccessError, NoSuchMethodError or NoSuchFieldError by
         * exception type, and IncompatibleClassChangeError for anything else.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if ((thrown.getCause() instanceof LinkageError))
                return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(
                    thrown.getMessage());
            if ((thrown instanceof IllegalAccessException))
                error = new IllegalAccessError(thrown.getMessage());
            if ((thrown instanceof NoSuchMethodException))
                error = new NoSuchMethodError(thrown.getMessage());
            if ((thrown instanceof NoSuchFieldException))
                error = new NoSuchFieldError(thrown.getMessage());
            // The new error's cause is the original cause when there is one, otherwise the
            // exception itself, so the stack trace still shows where the lookup failed.
            error.initCause(thrown.getCause() == null
                    ? thrown
                    : thrown.getCause());
            return error;
        }

        // rethrows any throwable without wrapping it
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // At each call site T is inferred as RuntimeException, so checked exceptions from a
            // target escape unwrapped and undeclared. No value is ever returned; callers write
            // throw only so the compiler sees the statement end.
            throw (T) thrown;
        }
    }

    /**
     * Each helper below follows this pattern. It reads its own cell; on first use it links a call
     * site through the method from bootstrapHandle, passing its name literal and its MethodType;
     * it caches success or LinkageError with keep; and it invokes the target exactly. This one
     * uses cell 0 with a target taking an APIPlayer and returning boolean.
     */
    private static boolean isInParty(APIPlayer player) {
        // A lock-free read of the cell. A null cell means no thread has finished linking yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null)
            try {
                linked = Linkage.keep(0,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerBooleanType()),
                        null);
            } catch (LinkageError error) {
                // The failure is cached, not retried, so later calls rethrow the same error
                // through get.
                linked = Linkage.keep(0, null, error);
            }
        try {
            // invokeExact needs the call's static types to equal the target type, hence the cast
            // to boolean. A mismatch throws WrongMethodTypeException, which pass rethrows
            // unchanged.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle of this class's static method that has bootstrapType's shape. A
     * reflective failure is converted by failure and cached, so every helper's first link attempt
     * rethrows it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null)
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(PartyAcceptAction.class, "",
                                bootstrapType()),
                        null);
            } catch (ReflectiveOperationException exception) {
                linked = Linkage.keep(1, null,
                        Linkage.failure(exception));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) returning CallSite, the shape of a call-site bootstrap method
     * and of bootstrap above.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class,
                new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * (APIPlayer) returning boolean. Cell 0's target must have exactly this type.
     */
    private static MethodType apiPlayerBooleanType() {
        return MethodType.methodType(Boolean.TYPE, new Class[] { APIPlayer.class });
    }

    /**
     * Cell 2: target type (PartyAcceptAction) to APIPlayer. Its result is what perform's first
     * check tests.
     */
    private static APIPlayer apiPlayerOf(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null)
            try {
                linked = Linkage.keep(2,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (PartyAcceptAction) returning APIPlayer. Every apiPlayerOf helper shares it, so each of them
     * links against the same target type.
     */
    private static MethodType apiPlayerOfType() {
        return MethodType.methodType(APIPlayer.class, new Class[] { PartyAcceptAction.class });
    }

    /**
     * Cell 3: target type (APIPlayer, String) returning void. It delivers perform's reply for a
     * player who is already in a party.
     */
    private static void sendMessage(APIPlayer player, String text) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null)
            try {
                linked = Linkage.keep(3,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                sendMessageType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (APIPlayer, String) returning void, the shape every sendMessage helper and broadcast-like
     * call links against.
     */
    private static MethodType sendMessageType() {
        return MethodType.methodType(Void.TYPE, new Class[] { APIPlayer.class, String.class });
    }

    /**
     * Cell 4: target type (PartyAcceptAction) to APIPlayer. It supplies the recipient of the first
     * reply.
     */
    private static APIPlayer apiPlayerOf2(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null)
            try {
                linked = Linkage.keep(4,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5: target type (StringBuilder) to String. It turns the first reply's builder into its
     * text.
     */
    private static String buildString(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null)
            try {
                linked = Linkage.keep(5,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                buildStringType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (StringBuilder) returning String, shared by buildString through buildString5.
     */
    private static MethodType buildStringType() {
        return MethodType.methodType(String.class, new Class[] { StringBuilder.class });
    }

    /**
     * Cell 6: target type (StringBuilder, String) to StringBuilder. It appends strings[0] after
     * the name in the first reply.
     */
    private static StringBuilder appendString(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null)
            try {
                linked = Linkage.keep(6,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                appendStringType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder,
                    text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (StringBuilder, String) returning StringBuilder, shared by every appendString helper. The
     * returned builder is what lets the calls nest.
     */
    private static MethodType appendStringType() {
        return MethodType.methodType(StringBuilder.class, new Class[] { StringBuilder.class, String.class });
    }

    /**
     * Cell 7: same type as cell 6. It adds the player's name to the empty builder of the first
     * reply.
     */
    private static StringBuilder appendString2(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null)
            try {
                linked = Linkage.keep(7,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                appendStringType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder,
                    text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8: target type (APIPlayer) to String. It provides the name at the start of the first
     * reply.
     */
    private static String getName(APIPlayer player) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null)
            try {
                linked = Linkage.keep(8,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getNameType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (APIPlayer) returning String, shared by getName through getName4.
     */
    private static MethodType getNameType() {
        return MethodType.methodType(String.class, new Class[] { APIPlayer.class });
    }

    /**
     * Cell 9: target type (PartyAcceptAction) to APIPlayer. It supplies the player whose name
     * opens the first reply.
     */
    private static APIPlayer apiPlayerOf3(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null)
            try {
                linked = Linkage.keep(9,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10: target type (List) to Iterator. It starts the search loop over the request list.
     */
    private static Iterator iteratorOf(List list) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null)
            try {
                linked = Linkage.keep(10,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                iteratorOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (List) returning Iterator. Raw types are used here, so the element type is not checked until
     * the cast in perform.
     */
    private static MethodType iteratorOfType() {
        return MethodType.methodType(Iterator.class, new Class[] { List.class });
    }

    /**
     * Cell 11: target with no arguments returning List. It supplies the list that perform
     * searches.
     */
    private static List getRequests() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null)
            try {
                linked = Linkage.keep(11,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                getRequestsType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * No parameters, returning List, so the linked target can only be a static method or a static
     * getter.
     */
    private static MethodType getRequestsType() {
        return MethodType.methodType(List.class, new Class[0]);
    }

    /**
     * Cell 12: target type (Iterator) to boolean. It controls the search loop.
     */
    private static boolean hasNext(Iterator iterator) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null)
            try {
                linked = Linkage.keep(12,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                hasNextType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Iterator) returning boolean.
     */
    private static MethodType hasNextType() {
        return MethodType.methodType(Boolean.TYPE, new Class[] { Iterator.class });
    }

    /**
     * Cell 13: target type (Iterator) to Object. perform casts each result to PartyRequest, so
     * another element type fails there with ClassCastException.
     */
    private static Object next(Iterator iterator) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null)
            try {
                linked = Linkage.keep(13,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                nextType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Iterator) returning Object. The return is Object, not PartyRequest, because invokeExact
     * needs the target's own return type.
     */
    private static MethodType nextType() {
        return MethodType.methodType(Object.class, new Class[] { Iterator.class });
    }

    /**
     * Cell 14: target type (UUID, Object) to boolean. It compares the request's UUID with the
     * player's UUID, in that order, in the search loop.
     */
    private static boolean uuidEquals(UUID uuid, Object object) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null)
            try {
                linked = Linkage.keep(14,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                uuidEqualsType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(uuid, object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (UUID, Object) returning boolean. The second parameter is Object, so the player's UUID is
     * passed widened.
     */
    private static MethodType uuidEqualsType() {
        return MethodType.methodType(Boolean.TYPE, new Class[] { UUID.class, Object.class });
    }

    /**
     * Cell 15: target type (PartyRequest) to UUID. It reads the UUID side of a request in the
     * search loop.
     */
    private static UUID getRequestUuid(PartyRequest request) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null)
            try {
                linked = Linkage.keep(15,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                getRequestUuidType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(request);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (PartyRequest) returning UUID, shared by both getRequestUuid helpers.
     */
    private static MethodType getRequestUuidType() {
        return MethodType.methodType(UUID.class, new Class[] { PartyRequest.class });
    }

    /**
     * Cell 16: target type (APIPlayer) to UUID. It gives the player's UUID for the search
     * comparison.
     */
    private static UUID getUuid(APIPlayer player) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null)
            try {
                linked = Linkage.keep(16,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                getUuidType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (APIPlayer) returning UUID, shared by getUuid through getUuid3.
     */
    private static MethodType getUuidType() {
        return MethodType.methodType(UUID.class, new Class[] { APIPlayer.class });
    }

    /**
     * Cell 17: target type (PartyAcceptAction) to APIPlayer. It supplies the player whose UUID the
     * search compares.
     */
    private static APIPlayer apiPlayerOf4(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null)
            try {
                linked = Linkage.keep(17,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18: target type (PartyRequest) to int. It reads a request's party id for the search
     * loop's second condition.
     */
    private static int getRequestPartyId(PartyRequest request) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null)
            try {
                linked = Linkage.keep(18,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                getRequestPartyIdType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(request);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (PartyRequest) returning int, shared by getRequestPartyId through getRequestPartyId4.
     */
    private static MethodType getRequestPartyIdType() {
        return MethodType.methodType(Integer.TYPE, new Class[] { PartyRequest.class });
    }

    /**
     * Cell 19: target type (PartyAcceptAction) to int. It supplies this action's party id to the
     * search loop.
     */
    private static int partyIdOf(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null)
            try {
                linked = Linkage.keep(19,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                partyIdOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (PartyAcceptAction) returning int, shared by every partyIdOf helper.
     */
    private static MethodType partyIdOfType() {
        return MethodType.methodType(Integer.TYPE, new Class[] { PartyAcceptAction.class });
    }

    /**
     * Cell 20: same type as cell 3. It sends the reply for a missing request.
     */
    private static void sendMessage2(APIPlayer player, String text) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null)
            try {
                linked = Linkage.keep(20,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                sendMessageType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21: target type (PartyAcceptAction) to APIPlayer. It supplies the recipient of the
     * missing-request reply.
     */
    private static APIPlayer apiPlayerOf5(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null)
            try {
                linked = Linkage.keep(21,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22: target type (StringBuilder) to String. It finishes the missing-request reply.
     */
    private static String buildString2(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null)
            try {
                linked = Linkage.keep(22,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                buildStringType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23: same type as cell 6. It appends strings[1] after the name in the missing-request
     * reply.
     */
    private static StringBuilder appendString3(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null)
            try {
                linked = Linkage.keep(23,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                appendStringType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder,
                    text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24: same type as cell 6. It adds the name to the empty builder of the missing-request
     * reply.
     */
    private static StringBuilder appendString4(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null)
            try {
                linked = Linkage.keep(24,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                appendStringType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder,
                    text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25: target type (APIPlayer) to String. It provides the name for the missing-request
     * reply.
     */
    private static String getName2(APIPlayer player) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null)
            try {
                linked = Linkage.keep(25,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getNameType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26: target type (PartyAcceptAction) to APIPlayer. It supplies the player named in the
     * missing-request reply.
     */
    private static APIPlayer apiPlayerOf6(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null)
            try {
                linked = Linkage.keep(26,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27: target type (List, Predicate) to boolean. It removes matching requests, and perform
     * ignores the returned boolean.
     */
    private static boolean removeIf(List list, Predicate filter) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null)
            try {
                linked = Linkage.keep(27,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                removeIfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, filter);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (List, Predicate) returning boolean. The lambda in perform is passed as a raw Predicate to
     * fit this type.
     */
    private static MethodType removeIfType() {
        return MethodType.methodType(Boolean.TYPE, new Class[] { List.class, Predicate.class });
    }

    /**
     * Cell 28: target with no arguments returning List. It supplies the list that the removal
     * works on.
     */
    private static List getRequests2() {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null)
            try {
                linked = Linkage.keep(28,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                getRequestsType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29: target type (PartyRequest) to int. It is called by the removal predicate for each
     * request tested.
     */
    private static int getRequestPartyId2(PartyRequest request) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null)
            try {
                linked = Linkage.keep(29,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                getRequestPartyIdType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(request);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30: target type (PartyAcceptAction) to int. The removal predicate calls it once per
     * request tested.
     */
    private static int partyIdOf2(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null)
            try {
                linked = Linkage.keep(30,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                partyIdOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31: same type as cell 14. It compares UUIDs inside the removal predicate, and runs only
     * when the party ids already matched.
     */
    private static boolean uuidEquals2(UUID uuid, Object object) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null)
            try {
                linked = Linkage.keep(31,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                uuidEqualsType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(uuid, object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32: target type (PartyRequest) to UUID. It is used inside the removal predicate.
     */
    private static UUID getRequestUuid2(PartyRequest request) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null)
            try {
                linked = Linkage.keep(32,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                getRequestUuidType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(request);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 33: target type (APIPlayer) to UUID. It gives the player's UUID to the removal
     * predicate.
     */
    private static UUID getUuid2(APIPlayer player) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null)
            try {
                linked = Linkage.keep(33,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                getUuidType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34: target type (PartyAcceptAction) to APIPlayer. It supplies the player for the
     * removal predicate's UUID check.
     */
    private static APIPlayer apiPlayerOf7(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null)
            try {
                linked = Linkage.keep(34,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35: target type (PartyModule, int) to boolean. It decides whether perform continues to
     * the join or sends the missing-party reply.
     */
    private static boolean partyExists(PartyModule module, int id) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null)
            try {
                linked = Linkage.keep(35,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                partyExistsType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(module, id);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (PartyModule, int) returning boolean. The int is primitive, so the party id is passed
     * without boxing.
     */
    private static MethodType partyExistsType() {
        return MethodType.methodType(Boolean.TYPE, new Class[] { PartyModule.class, Integer.TYPE });
    }

    /**
     * Cell 36: target with no arguments returning PartyModule. It supplies the module for the
     * existence check.
     */
    private static PartyModule getPartyModule() {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null)
            try {
                linked = Linkage.keep(36,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                getPartyModuleType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        try {
            return (PartyModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * No parameters, returning PartyModule, shared by both getPartyModule helpers.
     */
    private static MethodType getPartyModuleType() {
        return MethodType.methodType(PartyModule.class, new Class[0]);
    }

    /**
     * Cell 37: target type (PartyRequest) to int. It gives the found request's party id to the
     * existence check.
     */
    private static int getRequestPartyId3(PartyRequest request) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null)
            try {
                linked = Linkage.keep(37,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                getRequestPartyIdType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(request);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 38: same type as cell 3. It sends the reply for a missing party.
     */
    private static void sendMessage3(APIPlayer player, String text) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null)
            try {
                linked = Linkage.keep(38,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                sendMessageType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 39: target type (PartyAcceptAction) to APIPlayer. It supplies the recipient of the
     * missing-party reply.
     */
    private static APIPlayer apiPlayerOf8(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null)
            try {
                linked = Linkage.keep(39,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 40: target type (StringBuilder) to String. It finishes the missing-party reply.
     */
    private static String buildString3(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null)
            try {
                linked = Linkage.keep(40,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                buildStringType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 41: same type as cell 6. It appends strings[2] after the name in the missing-party
     * reply.
     */
    private static StringBuilder appendString5(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null)
            try {
                linked = Linkage.keep(41,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                appendStringType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder,
                    text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42: same type as cell 6. It adds the name to the empty builder of the missing-party
     * reply.
     */
    private static StringBuilder appendString6(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null)
            try {
                linked = Linkage.keep(42,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                appendStringType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder,
                    text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 43: target type (APIPlayer) to String. It provides the name for the missing-party
     * reply.
     */
    private static String getName3(APIPlayer player) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null)
            try {
                linked = Linkage.keep(43,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getNameType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 44: target type (PartyAcceptAction) to APIPlayer. It supplies the player named in the
     * missing-party reply.
     */
    private static APIPlayer apiPlayerOf9(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null)
            try {
                linked = Linkage.keep(44,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 45: target type (PartyModule, int) to Party. It fetches the party that the player
     * joins.
     */
    private static Party getParty(PartyModule module, int id) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null)
            try {
                linked = Linkage.keep(45,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                getPartyType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        try {
            return (Party) ((CallSite) linked.get()).getTarget().invokeExact(module, id);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (PartyModule, int) returning Party, the same parameters as partyExistsType with a different
     * return.
     */
    private static MethodType getPartyType() {
        return MethodType.methodType(Party.class, new Class[] { PartyModule.class, Integer.TYPE });
    }

    /**
     * Cell 46: target with no arguments returning PartyModule. It is linked separately from cell
     * 36 although it has the same type.
     */
    private static PartyModule getPartyModule2() {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null)
            try {
                linked = Linkage.keep(46,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                getPartyModuleType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        try {
            return (PartyModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 47: target type (PartyRequest) to int. It gives the party id for the party fetch.
     */
    private static int getRequestPartyId4(PartyRequest request) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null)
            try {
                linked = Linkage.keep(47,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                getRequestPartyIdType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(request);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 48: target type (HashMap, Object, Object) to Object. It stores the new member entry,
     * and perform ignores the returned value.
     */
    private static Object putMember(HashMap map, Object key, Object value) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null)
            try {
                linked = Linkage.keep(48,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                putMemberType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key,
                    value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (HashMap, Object, Object) returning Object. Key and value are widened to Object, so the UUID
     * and rank type pass unchanged.
     */
    private static MethodType putMemberType() {
        return MethodType.methodType(Object.class, new Class[] { HashMap.class, Object.class, Object.class });
    }

    /**
     * Cell 49: target type (Party) to HashMap. It supplies the member map that the new entry goes
     * into.
     */
    private static HashMap getMembers(Party party) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null)
            try {
                linked = Linkage.keep(49,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                getMembersType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(party);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Party) returning HashMap, so the linked member must declare HashMap itself, not just Map.
     */
    private static MethodType getMembersType() {
        return MethodType.methodType(HashMap.class, new Class[] { Party.class });
    }

    /**
     * Cell 50: target type (APIPlayer) to UUID. It supplies the key of the new member entry.
     */
    private static UUID getUuid3(APIPlayer player) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null)
            try {
                linked = Linkage.keep(50,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                getUuidType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 51: target type (PartyAcceptAction) to APIPlayer. It supplies the player whose UUID
     * becomes the member key.
     */
    private static APIPlayer apiPlayerOf10(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null)
            try {
                linked = Linkage.keep(51,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 52: target with no arguments returning PartyRankType. It supplies the value stored for
     * the new member.
     */
    private static PartyRankType getDefaultRankType() {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null)
            try {
                linked = Linkage.keep(52,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                defaultRankTypeType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        try {
            return (PartyRankType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * No parameters, returning PartyRankType, e.g. a static field getter linked through
     * bootstrapClasses index 2.
     */
    private static MethodType defaultRankTypeType() {
        return MethodType.methodType(PartyRankType.class, new Class[0]);
    }

    /**
     * Cell 53: target type (Party, PartyUpdateType) to void. It runs right after the member entry
     * is stored.
     */
    private static void updateParty(Party party, PartyUpdateType updateType) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null)
            try {
                linked = Linkage.keep(53,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                updatePartyType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(party, updateType);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Party, PartyUpdateType) returning void.
     */
    private static MethodType updatePartyType() {
        return MethodType.methodType(Void.TYPE, new Class[] { Party.class, PartyUpdateType.class });
    }

    /**
     * Cell 54: target with no arguments returning PartyUpdateType. It supplies the kind passed to
     * the party update.
     */
    private static PartyUpdateType getUpdateType() {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null)
            try {
                linked = Linkage.keep(54,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                updateTypeType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        try {
            return (PartyUpdateType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * No parameters, returning PartyUpdateType, a shape a static getter linked through
     * bootstrapClasses index 3 would match.
     */
    private static MethodType updateTypeType() {
        return MethodType.methodType(PartyUpdateType.class, new Class[0]);
    }

    /**
     * Cell 55: target type (DatabasePlayer, int) to void. It writes this action's party id to the
     * player's record.
     */
    private static void setPartyId(DatabasePlayer databasePlayer, int id) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null)
            try {
                linked = Linkage.keep(55,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                setPartyIdType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(databasePlayer, id);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (DatabasePlayer, int) returning void, a shape an instance setter of an int field would also
     * match.
     */
    private static MethodType setPartyIdType() {
        return MethodType.methodType(Void.TYPE, new Class[] { DatabasePlayer.class, Integer.TYPE });
    }

    /**
     * Cell 56: target type (APIPlayer) to DatabasePlayer. It supplies the record that receives the
     * party id.
     */
    private static DatabasePlayer getDatabasePlayer(APIPlayer player) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null)
            try {
                linked = Linkage.keep(56,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                getDatabasePlayerType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        try {
            return (DatabasePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (APIPlayer) returning DatabasePlayer, shared by both getDatabasePlayer helpers.
     */
    private static MethodType getDatabasePlayerType() {
        return MethodType.methodType(DatabasePlayer.class, new Class[] { APIPlayer.class });
    }

    /**
     * Cell 57: target type (PartyAcceptAction) to APIPlayer. It supplies the player whose record
     * gets the id.
     */
    private static APIPlayer apiPlayerOf11(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null)
            try {
                linked = Linkage.keep(57,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 58: target type (PartyAcceptAction) to int. It supplies the id written to the database
     * record.
     */
    private static int partyIdOf3(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null)
            try {
                linked = Linkage.keep(58,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                partyIdOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 59: target type (DatabasePlayer) to void. It saves the record after the id is set.
     */
    private static void updateDatabasePlayer(DatabasePlayer databasePlayer) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null)
            try {
                linked = Linkage.keep(59,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                updateDatabasePlayerType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(databasePlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (DatabasePlayer) returning void.
     */
    private static MethodType updateDatabasePlayerType() {
        return MethodType.methodType(Void.TYPE, new Class[] { DatabasePlayer.class });
    }

    /**
     * Cell 60: target type (APIPlayer) to DatabasePlayer. It is a second lookup of the record,
     * separate from cell 56, used for the save.
     */
    private static DatabasePlayer getDatabasePlayer2(APIPlayer player) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null)
            try {
                linked = Linkage.keep(60,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                getDatabasePlayerType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        try {
            return (DatabasePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 61: target type (PartyAcceptAction) to APIPlayer. It supplies the player for the save's
     * record lookup.
     */
    private static APIPlayer apiPlayerOf12(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null)
            try {
                linked = Linkage.keep(61,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 62: target type (Party, String) to void. It announces the join, and is the last step of
     * a successful perform.
     */
    private static void broadcast(Party party, String text) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null)
            try {
                linked = Linkage.keep(62,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                broadcastType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(party, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Party, String) returning void.
     */
    private static MethodType broadcastType() {
        return MethodType.methodType(Void.TYPE, new Class[] { Party.class, String.class });
    }

    /**
     * Cell 63: target type (StringBuilder) to String. It finishes the join announcement.
     */
    private static String buildString4(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null)
            try {
                linked = Linkage.keep(63,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                buildStringType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 64: same type as cell 6. It is the outermost append of the announcement and adds
     * strings[5].
     */
    private static StringBuilder appendString7(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null)
            try {
                linked = Linkage.keep(64,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                appendStringType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder,
                    text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 65: same type as cell 6. It adds the player's name after strings[4].
     */
    private static StringBuilder appendString8(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null)
            try {
                linked = Linkage.keep(65,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                appendStringType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder,
                    text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 66: same type as cell 6. It adds strings[4] after the rank name.
     */
    private static StringBuilder appendString9(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null)
            try {
                linked = Linkage.keep(66,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                appendStringType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder,
                    text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 67: same type as cell 6. It adds the rank name after strings[3].
     */
    private static StringBuilder appendString10(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null)
            try {
                linked = Linkage.keep(67,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                appendStringType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder,
                    text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 68: same type as cell 6. It is the innermost append and puts strings[3] into the empty
     * builder.
     */
    private static StringBuilder appendString11(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null)
            try {
                linked = Linkage.keep(68,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                appendStringType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder,
                    text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 69: target type (Rank) to String. It turns the player's rank into the text placed in
     * the announcement.
     */
    private static String getRankName(Rank rank) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null)
            try {
                linked = Linkage.keep(69,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                getRankNameType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(rank);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Rank) returning String.
     */
    private static MethodType getRankNameType() {
        return MethodType.methodType(String.class, new Class[] { Rank.class });
    }

    /**
     * Cell 70: target type (APIPlayer) to Rank. It supplies the rank whose name the announcement
     * shows.
     */
    private static Rank getRank(APIPlayer player) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null)
            try {
                linked = Linkage.keep(70,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getRankType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        try {
            return (Rank) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (APIPlayer) returning Rank.
     */
    private static MethodType getRankType() {
        return MethodType.methodType(Rank.class, new Class[] { APIPlayer.class });
    }

    /**
     * Cell 71: target type (PartyAcceptAction) to APIPlayer. It supplies the player whose rank is
     * shown.
     */
    private static APIPlayer apiPlayerOf13(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null)
            try {
                linked = Linkage.keep(71,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 72: target type (APIPlayer) to String. It provides the name in the announcement.
     */
    private static String getName4(APIPlayer player) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null)
            try {
                linked = Linkage.keep(72,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getNameType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 73: target type (PartyAcceptAction) to APIPlayer. It supplies the player named in the
     * announcement.
     */
    private static APIPlayer apiPlayerOf14(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null)
            try {
                linked = Linkage.keep(73,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 74: target type (PartyAcceptAction) to int. getPartyId returns its result.
     */
    private static int partyIdOf4(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null)
            try {
                linked = Linkage.keep(74,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                partyIdOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 75: target type (StringBuilder) to String. It produces toString's result.
     */
    private static String buildString5(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null)
            try {
                linked = Linkage.keep(75,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                buildStringType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 76: same type as cell 6. It is toString's outermost append and adds strings[8] after
     * the party id.
     */
    private static StringBuilder appendString12(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null)
            try {
                linked = Linkage.keep(76,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                appendStringType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(76, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder,
                    text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 77: target type (StringBuilder, int) to StringBuilder. It adds the party id as a number
     * in toString.
     */
    private static StringBuilder appendInt(StringBuilder builder, int value) {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null)
            try {
                linked = Linkage.keep(77,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                appendIntType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(77, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder,
                    value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (StringBuilder, int) returning StringBuilder. The primitive int parameter keeps the party id
     * unboxed.
     */
    private static MethodType appendIntType() {
        return MethodType.methodType(StringBuilder.class, new Class[] { StringBuilder.class, Integer.TYPE });
    }

    /**
     * Cell 78: same type as cell 6. It adds strings[7] between the player and the party id.
     */
    private static StringBuilder appendString13(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(78);
        if (linked == null)
            try {
                linked = Linkage.keep(78,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                appendStringType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(78, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder,
                    text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 79: target type (StringBuilder, Object) to StringBuilder. It adds the player in
     * toString, widened to Object.
     */
    private static StringBuilder appendObject(StringBuilder builder, Object object) {
        Linkage linked = Linkage.cells.get(79);
        if (linked == null)
            try {
                linked = Linkage.keep(79,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                appendObjectType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(79, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder,
                    object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (StringBuilder, Object) returning StringBuilder.
     */
    private static MethodType appendObjectType() {
        return MethodType.methodType(StringBuilder.class, new Class[] { StringBuilder.class, Object.class });
    }

    /**
     * Cell 80: same type as cell 6. It is toString's innermost append and puts strings[6] into the
     * empty builder.
     */
    private static StringBuilder appendString14(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(80);
        if (linked == null)
            try {
                linked = Linkage.keep(80,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                appendStringType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(80, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder,
                    text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 81: target type (PartyAcceptAction) to APIPlayer. It supplies the player for toString.
     */
    private static APIPlayer apiPlayerOf15(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(81);
        if (linked == null)
            try {
                linked = Linkage.keep(81,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(81, null, error);
            }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 82: target type (PartyAcceptAction) to int. It supplies the party id for toString.
     */
    private static int partyIdOf5(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(82);
        if (linked == null)
            try {
                linked = Linkage.keep(82,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                partyIdOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(82, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 83: target type (PartyAcceptAction) to APIPlayer. getApiPlayer returns its result.
     */
    private static APIPlayer apiPlayerOf16(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(83);
        if (linked == null)
            try {
                linked = Linkage.keep(83,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(83, null, error);
            }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 84: target type (PartyAcceptAction) to int. It gives hashCode the party id term.
     */
    private static int partyIdOf6(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(84);
        if (linked == null)
            try {
                linked = Linkage.keep(84,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                partyIdOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(84, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 85: target type (PartyAcceptAction) to APIPlayer. It gives hashCode the player, which
     * is tested for null before hashing.
     */
    private static APIPlayer apiPlayerOf17(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(85);
        if (linked == null)
            try {
                linked = Linkage.keep(85,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(85, null, error);
            }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 86: target type (Object) to int. hashCode only calls it with a non-null player.
     */
    private static int hashCodeOf(Object object) {
        Linkage linked = Linkage.cells.get(86);
        if (linked == null)
            try {
                linked = Linkage.keep(86,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                hashCodeOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(86, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Object) returning int.
     */
    private static MethodType hashCodeOfType() {
        return MethodType.methodType(Integer.TYPE, new Class[] { Object.class });
    }

    /**
     * Cell 87: target type (PartyAcceptAction, Object) to boolean. equals passes the other action
     * first and this action second.
     */
    private static boolean otherCanEqual(PartyAcceptAction action, Object object) {
        Linkage linked = Linkage.cells.get(87);
        if (linked == null)
            try {
                linked = Linkage.keep(87,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                canEqualType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(87, null, error);
            }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(action, object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (PartyAcceptAction, Object) returning boolean. The receiver-like first parameter is typed as
     * PartyAcceptAction.
     */
    private static MethodType canEqualType() {
        return MethodType.methodType(Boolean.TYPE, new Class[] { PartyAcceptAction.class, Object.class });
    }

    /**
     * Cell 88: target type (PartyAcceptAction) to int. It reads this action's party id in equals.
     */
    private static int partyIdOf7(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(88);
        if (linked == null)
            try {
                linked = Linkage.keep(88,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                partyIdOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(88, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 89: target type (PartyAcceptAction) to int. It reads the other action's party id in
     * equals; it has its own cell although it has the same type as cell 88.
     */
    private static int partyIdOf8(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(89);
        if (linked == null)
            try {
                linked = Linkage.keep(89,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                partyIdOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(89, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 90: target type (PartyAcceptAction) to APIPlayer. It reads this action's player in
     * equals.
     */
    private static APIPlayer apiPlayerOf18(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(90);
        if (linked == null)
            try {
                linked = Linkage.keep(90,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(90, null, error);
            }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 91: target type (PartyAcceptAction) to APIPlayer. It reads the other action's player in
     * equals.
     */
    private static APIPlayer apiPlayerOf19(PartyAcceptAction action) {
        Linkage linked = Linkage.cells.get(91);
        if (linked == null)
            try {
                linked = Linkage.keep(91,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                apiPlayerOfType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(91, null, error);
            }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 92, the last cell: target type (Object, Object) to boolean. equals only calls it when
     * this action's player is non-null.
     */
    private static boolean objectEquals(Object first, Object second) {
        Linkage linked = Linkage.cells.get(92);
        if (linked == null)
            try {
                linked = Linkage.keep(92,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                                objectEqualsType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(92, null, error);
            }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Object, Object) returning boolean.
     */
    private static MethodType objectEqualsType() {
        return MethodType.methodType(Boolean.TYPE, new Class[] { Object.class, Object.class });
    }
}
