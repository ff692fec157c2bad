/*
 * Holds one clan: its final id, its DatabaseClan data, a HashMap of Rank objects keyed by rank id
 * and a cached default rank. On top of these it offers member, rank, permission, messaging and
 * cache operations. Nearly every step inside those operations calls a private static site$ method.
 * On first use that method asks bootstrap to turn a numbered descriptor into a method handle, then
 * keeps the result in Linkage.cells so later calls skip the lookup. Member entries sit in a
 * Document whose String keys the code converts to and from UUIDs, and rank entries sit in a second
 * Document keyed by rank id. The static initializer must build constants, then strings, then
 * descriptors, because each table is filled from the one before it and bootstrap reads all three.
 */
package net.galrevik.modules.clan.model;

import eu.thesimplecloud.api.service.ICloudService;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.modules.clan.ClanModule;
import net.galrevik.modules.clan.packet.ClanUpdatePacket;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

/**
 * Two constructors exist: one takes only an id, and one also takes the DatabaseClan that most
 * getters read through descriptor 4. Call sites whose descriptor number matches act on the same
 * target, so the descriptor numbers given below show which methods touch the same data.
 */
public class Clan {


    static {
        // Keep this order. initStrings sizes and indexes its table from constants, and
        // initDescriptors copies entries out of strings, so running either earlier would hit a
        // null array and abort class initialization.
        initConstants();
        initStrings();
        initDescriptors();
    }

    /**
     * Set directly in both constructors rather than through a call site. getId still reads through
     * descriptor 61, not through this field.
     */
    public final int id;
    /**
     * Field types for the getter and setter lookups in bootstrap, indexed by the number in a field
     * descriptor's type part.
     */
    private static Class[] classes;
    /**
     * Public and mutable, so any code holding a Clan can replace it without going through
     * setCachedDefaultRank.
     */
    public Rank cachedDefaultRank;
    /**
     * Both constructors pass a fresh empty HashMap to descriptor 0, the same descriptor
     * setCachedRanks links.
     */
    public HashMap<String, Rank> cachedRanks;
    /**
     * Indexed by the decimal name that each site method passes to bootstrap, for example "70" for
     * getTag. Each entry is split into class name, member name, type part and kind part.
     */
    private static String[] descriptors;
    /**
     * Public and mutable. The code replaces the data through descriptor 1, both in the
     * two-argument constructor and in reload, unloadCache and setDatabaseClan.
     */
    public DatabaseClan databaseClan;
    /**
     * Holds every array size, table index and cipher mode this class uses. Editing one entry
     * shifts lookups in initStrings, initDescriptors and bootstrap together.
     */
    private static int[] constants;
    /**
     * Decoded text entries. strings[constants[1]] is the separator bootstrap splits on, and the
     * rest are copied into descriptors.
     */
    private static String[] strings;

    // Base64-decodes the input and XORs each character with the repeating key
    private static String decodeXor(String encrypted, String key) {
        byte[] b64decoded = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
        // The bytes are turned back into text before XOR-ing, so the key acts on UTF-16 chars and
        // any multi-byte UTF-8 sequence becomes a single char first.
        encrypted = new String(b64decoded, StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // constants[1] evaluates to zero, so the key position j and the character index both start
        // at the first element.
        int j = constants[1];
        char[] chars = encrypted.toCharArray();
        int length = chars.length;
        int index = constants[1];
        while (index < length) {
            char c = chars[index];
            // The key wraps around. With a three-char key, characters 0, 1, 2 and 3 use key chars
            // 0, 1, 2 and 0.
            result.append((char) (c ^ keyChars[j % keyChars.length]));
            j++;
            index++;
        }
        return String.valueOf(result);
    }

    /**
     * Gets the DatabaseClan through descriptor 4, the same target getDatabaseClan uses, then reads
     * a String from it through descriptor 70.
     */
    public String getTag() {
        return site$0(site$1(this));
    }

    /**
     * Sets id directly, hands data to descriptor 1 and then a new empty HashMap to descriptor 0.
     * The one-argument constructor performs only the HashMap step.
     */
    public Clan(int id, DatabaseClan data) {
        this.id = id;
        site$31(this, data);
        site$32(this, new HashMap<>());
    }

    /**
     * Pushes this clan's data to a RedisClan, then builds a ClanUpdatePacket of the given type and
     * passes it, together with a receiver list gathered from the members, to descriptor 53.
     * setRank calls a target of this same shape through descriptor 66.
     */
    public void updateCache(ClanUpdatePacket.UpdateType updateType) {
        // Builds the RedisClan from a ClanModule (descriptor 17) plus an int read from the
        // DatabaseClan (descriptors 22 then 43) through descriptor 19. getRedisClan and reload
        // instead take that int from the Clan itself through descriptor 18.
        RedisClan redisClan = site$3(site$4(), site$5(site$6(this)));
        // DatabaseClan must be a subtype of DocumentCommon for this call to compile. Descriptor 44
        // receives the data first, and only then does descriptor 45 act on the RedisClan alone.
        site$7(redisClan, site$8(this));
        site$9(redisClan);

        ClanUpdatePacket packet = new ClanUpdatePacket();
        site$10(packet, updateType);
        // The packet carries the update type (descriptor 46) and an int from this clan (descriptor
        // 18).
        site$11(packet, site$12(this));

        // Typed to hold ICloudService, but each passing player adds a whole List (descriptor 51)
        // through descriptor 52, whose boolean result is dropped.
        List<ICloudService> receivers = new ArrayList<>();
        // Walks the String keys of the member Document (descriptors 4, 27, 6, 7), the same key
        // walk getMembers performs.
        Iterator iterator = site$13(site$14(site$15(site$16(this))));
        while (site$17(iterator)) {
            String uniqueId = (String) site$18(iterator);
            // Each key is parsed into a UUID through descriptor 41 before the player lookup.
            UUID uuid = site$19(uniqueId);
            // Resolves the player through a CloudBasedCore (descriptor 48) and descriptor 49, the
            // same pair getAPIPlayerMembers uses.
            APIPlayer player = site$20(site$21(), uuid);
            // Players for whom descriptor 50 is false add nothing, so the receiver list can end up
            // empty.
            if (!site$22(player)) continue;
            site$23(receivers, site$24(player));
        }
        // Runs even when no member passed the test, in which case the packet goes out with an
        // empty receiver list.
        site$25(packet, receivers);
    }

    public void unloadCache() {
        // constants[0] is " ".length(), which is 1, so the flag starts set.
        int unload = constants[0];
        // Iterates the APIPlayer list from descriptor 57, a different list than the one descriptor
        // 36 yields to sendMessage.
        Iterator iterator = site$33(site$34(this));
        while (site$35(iterator)) {
            APIPlayer clanPlayer = (APIPlayer) site$36(iterator);
            // Any player passing descriptor 59 clears the flag to constants[1], which is 0. The
            // loop does not stop early, so every player is still tested.
            if (site$37(clanPlayer)) unload = constants[1];
        }
        // Unloads nothing if at least one player passed. An empty list or a list where every test
        // is false goes on to the unload steps.
        if (unload == 0) return;
        // Passes null through descriptor 1, the same target setDatabaseClan uses. After this,
        // isLoaded returns false only if descriptor 4 then yields null.
        site$38(this, null);
        // Applies descriptor 3 to the rank map from descriptor 2, the same step loadRanks takes
        // before rebuilding.
        site$39(site$40(this));
    }

    public void loadRanks() {
        // Applies descriptor 3 to the map before the loop, so the containment check below runs
        // against whatever state that step leaves.
        site$58(site$59(this));
        // Keys come from the rank Document (descriptors 4 then 13), not from the member Document
        // that descriptor 27 yields.
        Iterator iterator = site$60(site$61(site$62(site$63(this))));
        while (site$64(iterator)) {
            String id = (String) site$65(iterator);
            // Reuses the Rank stored under this id when descriptor 10 reports the map holds it.
            // Otherwise it creates a new Rank bound to this clan.
            Rank rank = site$66(site$67(this), id) ? (Rank) site$68(site$69(this), id) : new Rank(this);
            // Fetches the sub-Document for id as Document.class (descriptor 32) and loads it into
            // the rank through descriptor 14, the same loader getMembersRank uses.
            site$70(rank, (Document) site$71(site$72(site$73(this)), id, Document.class));
            // Stores the rank under its id through descriptor 20. A reused rank is stored again
            // under the same key.
            site$74(site$75(this), id, rank);
            // Reads the stored rank back and tests it with descriptor 15. If the test is true, the
            // rank goes to descriptor 16, which setCachedDefaultRank also uses. When several ranks
            // pass, the last one iterated wins, and HashMap key order decides which one that is.
            if (site$76((Rank) site$77(site$78(this), id)))
                site$79(this, (Rank) site$80(site$81(this), id));
        }
    }

    /**
     * Looks up the member's rank id, falls back to descriptor 5 when there is none, and loads an
     * uncached rank lazily, so repeat calls for the same rank skip the Document read.
     */
    public Rank getMembersRank(UUID uniqueId) {
        // Reads the rank id String stored under the member's UUID string (descriptor 28) in the
        // member Document (descriptors 4, 27) through descriptor 30.
        String rankId = site$41(site$42(site$43(this)), site$44(uniqueId));
        // A member with no entry gets the Rank from descriptor 5. This is a different descriptor
        // from the 23 that getCachedDefaultRank reads.
        if (rankId == null) return site$45(this);
        if (!site$46(site$47(this), rankId)) {
            // Takes the sub-Document named rankId out of the rank Document (descriptors 4, 13)
            // through descriptor 12, the same rank Document loadRanks walks.
            Document rankSubDocument = site$48(rankId, site$49(site$50(this)));
            Rank rank = new Rank(this);
            site$51(rank, rankSubDocument);
            // Caches the new rank under rankId (descriptor 20), so the next call for this rank
            // takes the cached path.
            site$52(site$53(this), rankId, rank);
        }
        // Reads the rank back out of the map (descriptor 11), whether it was just created or
        // already present.
        return (Rank) site$54(site$55(this), rankId);
    }

    public void sendMessage(String message) {
        // Passes a new empty ArrayList to descriptor 35, whose (Clan, String, List) type matches
        // sendMessage(String, List), so no UUID is excluded.
        site$2(this, message, new ArrayList<>());
    }

    public void removeMember(APIPlayer player) {
        // Uses the player's UUID (descriptor 33) turned into a String (descriptor 28) as the key
        // for descriptor 56 on the member Document. The returned Object is dropped, and no update
        // packet is sent, unlike setRank.
        site$26(site$27(site$28(this)), site$29(site$30(player)));
    }

    public Color getColor() {
        // Reads a Color from the DatabaseClan through descriptor 31.
        return site$56(site$57(this));
    }



    // Fills the string table, placing each decoded entry at the slot given by the index array.
    private static void initStrings() {
        // The size comes from constants[78], which evaluates to 78. Entries land at scattered
        // indices, and each of decryptDes, decrypt and decodeXor fills some of them.
        strings = new String[constants[78]];
        // strings[constants[1]] is slot 0, the separator bootstrap passes to String.split, so it
        // is read as a regular expression.
        strings[constants[1]] = decryptDes("", "");
        strings[constants[0]] = decryptDes("", "");
        strings[constants[3]] = decrypt("", "");
        strings[constants[2]] = decrypt("", "");
        strings[constants[4]] = decrypt("", "");
        strings[constants[5]] = decrypt("", "");
        strings[constants[13]] = decryptDes("", "");
        strings[constants[14]] = decrypt("", "");
        strings[constants[16]] = decrypt("", "");
        // decodeXor catches nothing, so a bad entry here aborts class initialization. decrypt and
        // decryptDes instead print the trace and leave null in their slot.
        strings[constants[18]] = decodeXor("", "");
        strings[constants[20]] = decodeXor("", "");
        strings[constants[15]] = decodeXor("", "");
        strings[constants[23]] = decodeXor("", "");
        strings[constants[25]] = decodeXor("", "");
        strings[constants[27]] = decrypt("", "");
        strings[constants[29]] = decodeXor("", "");
        strings[constants[30]] = decrypt("", "");
        strings[constants[32]] = decrypt("", "");
        strings[constants[11]] = decrypt("", "");
        strings[constants[26]] = decryptDes("", "");
        strings[constants[36]] = decryptDes("", "");
        strings[constants[33]] = decrypt("", "");
        strings[constants[38]] = decryptDes("", "");
        strings[constants[40]] = decrypt("", "");
        strings[constants[41]] = decrypt("", "");
        strings[constants[43]] = decrypt("", "");
        strings[constants[45]] = decodeXor("", "");
        strings[constants[35]] = decrypt("", "");
        strings[constants[24]] = decryptDes("", "");
        strings[constants[48]] = decryptDes("", "");
        strings[constants[50]] = decodeXor("", "");
        strings[constants[46]] = decryptDes("", "");
        strings[constants[22]] = decryptDes("", "");
        strings[constants[52]] = decryptDes("", "");
        strings[constants[19]] = decodeXor("", "");
        strings[constants[10]] = decryptDes("", "");
        strings[constants[55]] = decryptDes("", "");
        strings[constants[49]] = decrypt("", "");
        strings[constants[57]] = decrypt("", "");
        strings[constants[58]] = decrypt("", "");
        strings[constants[59]] = decryptDes("", "");
        strings[constants[60]] = decrypt("", "");
        strings[constants[21]] = decrypt("", "");
        strings[constants[61]] = decryptDes("", "");
        strings[constants[63]] = decrypt("", "");
        strings[constants[64]] = decrypt("", "");
        strings[constants[42]] = decodeXor("", "");
        strings[constants[31]] = decrypt("", "");
        strings[constants[67]] = decodeXor("", "");
        strings[constants[66]] = decodeXor("", "");
        strings[constants[68]] = decodeXor("", "");
        strings[constants[9]] = decodeXor("", "");
        strings[constants[69]] = decodeXor("", "");
        strings[constants[71]] = decodeXor("", "");
        strings[constants[53]] = decrypt("", "");
        strings[constants[47]] = decrypt("", "");
        strings[constants[44]] = decrypt("", "");
        strings[constants[34]] = decodeXor("", "");
        strings[constants[72]] = decodeXor("", "");
        strings[constants[70]] = decryptDes("", "");
        strings[constants[37]] = decrypt("", "");
        strings[constants[17]] = decodeXor("", "");
        strings[constants[74]] = decryptDes("", "");
        strings[constants[65]] = decodeXor("", "");
        strings[constants[7]] = decrypt("", "");
        strings[constants[28]] = decrypt("", "");
        strings[constants[62]] = decryptDes("", "");
        strings[constants[73]] = decrypt("", "");
        strings[constants[54]] = decryptDes("", "");
        strings[constants[77]] = decryptDes("", "");
        strings[constants[56]] = decodeXor("", "");
        strings[constants[12]] = decodeXor("", "");
        strings[constants[51]] = decrypt("", "");
        strings[constants[8]] = decrypt("", "");
        strings[constants[75]] = decodeXor("", "");
        strings[constants[76]] = decrypt("", "");
        strings[constants[39]] = decodeXor("", "");
        strings[constants[6]] = decrypt("", "");
    }



    public Rank getCachedDefaultRank() {
        // Reads through descriptor 23, the same target getDefaultRank reads before and after its
        // refill step.
        return site$82(this);
    }

    public InviteType getInviteType() {
        // Gets the DatabaseClan (descriptor 4) and reads an InviteType from it through descriptor
        // 40.
        return site$83(site$84(this));
    }

    // Fills the call site string table and the field type table used by the bootstrap method
    private static void initDescriptors() {
        // constants[6] evaluates to 77, which covers descriptor names "0" through "76". Each entry
        // copies a strings slot at a permuted index, so descriptor i is usually not strings[i].
        descriptors = new String[constants[6]];
        descriptors[constants[7]] = strings[constants[0]];
        descriptors[constants[8]] = strings[constants[3]];
        descriptors[constants[9]] = strings[constants[2]];
        descriptors[constants[10]] = strings[constants[4]];
        descriptors[constants[11]] = strings[constants[5]];
        descriptors[constants[12]] = strings[constants[13]];
        descriptors[constants[2]] = strings[constants[14]];
        descriptors[constants[15]] = strings[constants[16]];
        descriptors[constants[17]] = strings[constants[18]];
        descriptors[constants[19]] = strings[constants[20]];
        descriptors[constants[21]] = strings[constants[15]];
        descriptors[constants[22]] = strings[constants[23]];
        descriptors[constants[24]] = strings[constants[25]];
        descriptors[constants[26]] = strings[constants[27]];
        descriptors[constants[28]] = strings[constants[29]];
        descriptors[constants[3]] = strings[constants[30]];
        descriptors[constants[31]] = strings[constants[32]];
        descriptors[constants[33]] = strings[constants[11]];
        descriptors[constants[34]] = strings[constants[26]];
        descriptors[constants[35]] = strings[constants[36]];
        descriptors[constants[37]] = strings[constants[33]];
        descriptors[constants[38]] = strings[constants[38]];
        descriptors[constants[39]] = strings[constants[40]];
        descriptors[constants[4]] = strings[constants[41]];
        descriptors[constants[42]] = strings[constants[43]];
        descriptors[constants[44]] = strings[constants[45]];
        descriptors[constants[46]] = strings[constants[35]];
        descriptors[constants[25]] = strings[constants[24]];
        descriptors[constants[47]] = strings[constants[48]];
        descriptors[constants[49]] = strings[constants[50]];
        descriptors[constants[30]] = strings[constants[46]];
        descriptors[constants[32]] = strings[constants[22]];
        descriptors[constants[51]] = strings[constants[52]];
        descriptors[constants[29]] = strings[constants[19]];
        descriptors[constants[53]] = strings[constants[10]];
        descriptors[constants[54]] = strings[constants[55]];
        descriptors[constants[56]] = strings[constants[49]];
        descriptors[constants[16]] = strings[constants[57]];
        descriptors[constants[36]] = strings[constants[58]];
        descriptors[constants[57]] = strings[constants[59]];
        descriptors[constants[13]] = strings[constants[60]];
        descriptors[constants[14]] = strings[constants[21]];
        descriptors[constants[1]] = strings[constants[61]];
        descriptors[constants[62]] = strings[constants[63]];
        descriptors[constants[20]] = strings[constants[64]];
        descriptors[constants[5]] = strings[constants[42]];
        descriptors[constants[65]] = strings[constants[31]];
        descriptors[constants[66]] = strings[constants[67]];
        descriptors[constants[45]] = strings[constants[66]];
        descriptors[constants[0]] = strings[constants[68]];
        descriptors[constants[40]] = strings[constants[9]];
        descriptors[constants[48]] = strings[constants[69]];
        descriptors[constants[70]] = strings[constants[71]];
        descriptors[constants[43]] = strings[constants[53]];
        descriptors[constants[68]] = strings[constants[47]];
        descriptors[constants[59]] = strings[constants[44]];
        descriptors[constants[27]] = strings[constants[34]];
        descriptors[constants[71]] = strings[constants[72]];
        descriptors[constants[67]] = strings[constants[70]];
        descriptors[constants[73]] = strings[constants[37]];
        descriptors[constants[58]] = strings[constants[17]];
        descriptors[constants[72]] = strings[constants[74]];
        descriptors[constants[50]] = strings[constants[65]];
        descriptors[constants[75]] = strings[constants[7]];
        descriptors[constants[64]] = strings[constants[28]];
        descriptors[constants[63]] = strings[constants[62]];
        descriptors[constants[76]] = strings[constants[73]];
        descriptors[constants[69]] = strings[constants[54]];
        descriptors[constants[55]] = strings[constants[77]];
        descriptors[constants[18]] = strings[constants[56]];
        descriptors[constants[41]] = strings[constants[12]];
        descriptors[constants[74]] = strings[constants[51]];
        descriptors[constants[60]] = strings[constants[8]];
        descriptors[constants[23]] = strings[constants[75]];
        descriptors[constants[52]] = strings[constants[76]];
        descriptors[constants[77]] = strings[constants[39]];
        descriptors[constants[61]] = strings[constants[6]];
        // Five entries at indices 0 to 4, every slot filled: int, HashMap, DatabaseClan, Rank and
        // ClanUpdatePacket.UpdateType in index order. A field descriptor's type part must name one
        // of these indices.
        classes = new Class[constants[5]];
        classes[constants[2]] = Rank.class;
        classes[constants[0]] = HashMap.class;
        classes[constants[3]] = DatabaseClan.class;
        classes[constants[1]] = int.class;
        classes[constants[4]] = ClanUpdatePacket.UpdateType.class;
    }

    public boolean hasMember(UUID uuid) {
        // Descriptor 26 compares the UUID from descriptor 25 against the argument. On a match,
        // this returns constants[0] != 0, which is true because constants[0] is 1.
        if (site$85(site$86(this), uuid)) {
            return constants[0] != 0;
        }
        // Otherwise it checks for the member's UUID string (descriptor 28) in the member Document
        // (descriptors 4, 27) through descriptor 29.
        return site$87(site$88(site$89(this)), site$90(uuid));
    }

    // Resolves an invokedynamic call site from an entry of the call site string table
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // name is the decimal string a site method passes, such as "70", and it selects
            // descriptors[70]. A non-numeric name throws NumberFormatException, which the catch
            // below absorbs.
            String[] stringArray = descriptors[
                Integer.parseInt(name)].split(strings[constants[1]]);
            // Part 0 is a binary class name, loaded with Class.forName.
            Class<?> clazz = Class.forName(stringArray[constants[1]]);
            // Part 1 is the member name to look up.
            String methodName = stringArray[constants[0]];
            MethodHandle methodHandle = null;
            // The length of part 3 (constants[2], which is 3) picks the lookup kind. Part 2
            // (constants[3], which is 2) holds either a method descriptor or an index into
            // classes.
            int length = stringArray[constants[2]].length();
            // Lengths 0 to 2 mean a method. Part 2 is parsed as a JVM method descriptor with this
            // class's loader.
            if (length <= constants[3]) {
                MethodType type = MethodType.fromMethodDescriptorString(stringArray[constants[3]], Clan.class.getClassLoader());
                // Exactly 2 links a virtual method, where the receiver becomes the first
                // parameter, as with Clan-typed sites. Length 0 or 1 links a static method.
                if (length == constants[3]) {
                    methodHandle = lookup.findVirtual(clazz, methodName, type);
                } else {
                    methodHandle = lookup.findStatic(clazz, methodName, type);
                }
            } else {
                // Lengths above 2 mean a field. Part 2 is parsed as an int and indexes classes;
                // for example, "3" selects Rank.
                Class<?> clazz2 = classes[Integer.parseInt(stringArray[constants[3]])];
                // Length 3 gives a getter, 4 a static getter, 5 a setter, and any longer kind a
                // static setter.
                if (length == constants[2]) {
                    methodHandle = lookup.findGetter(clazz, methodName, clazz2);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(clazz, methodName, clazz2);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(clazz, methodName, clazz2);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz, methodName, clazz2);
                }
            }
            // A ConstantCallSite never changes its target. Linkage.site then checks that the
            // target's type equals the MethodType the site method asked for.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // Any failure prints the trace and returns null. Linkage.site then raises
            // ClassCastException, wraps it in BootstrapMethodError, and the calling site caches
            // that error for good.
            e.printStackTrace();
        }
        return null;
    }

    public String getName() {
        // Reads a String from the DatabaseClan through descriptor 71.
        return site$91(site$92(this));
    }

    public void sendMessage(String message, List<UUID> ignorePlayerUuids) {
        // Runs the lambda through descriptor 37 over the List from descriptor 36, the same list
        // getAPIPlayerMembers walks. Each element is cast to UUID.
        site$93(site$94(this), uuid -> {
            // UUIDs for which descriptor 74 is true against ignorePlayerUuids are skipped.
            if (site$95(ignorePlayerUuids, uuid))
                return;
            // Resolves the player from the UUID alone through descriptor 75, unlike the core-based
            // lookup (descriptors 48, 49) used elsewhere.
            APIPlayer apiPlayer = site$96((UUID) uuid);
            // Uses descriptor 59, the same player test unloadCache applies. Players failing it get
            // no message.
            if (!site$97(apiPlayer))
                return;
            // Delivers the text through descriptor 76 and captures message unchanged for every
            // recipient.
            site$98(apiPlayer, message);
        });
    }

    public void setRank(APIPlayer player, Rank rank) {
        // Writes the rank's String (descriptor 54) under the player's UUID string (descriptors 33,
        // 28) in the member Document (descriptors 4, 27) through descriptor 55. addMember performs
        // the same write.
        site$99(site$100(site$101(this)), site$102(site$103(player)), site$104(rank));
        // Unlike addMember, it then passes the UpdateType from descriptor 65 to descriptor 66, a
        // target shaped like updateCache.
        site$105(this, site$106());
    }

    public boolean isLoaded() {
        int i;
        // Checks whether descriptor 4, the getDatabaseClan target, yields null.
        if (site$107(this) != null) {
            i = constants[0];
        } else {
            i = constants[1];
        }
        // i is constants[0] (1) when data is present and constants[1] (0) otherwise, so the
        // low-bit test returns true or false accordingly.
        return (i & 0x00000001) != 0;
    }

    public boolean hasPermission(UUID player, Permission permission) {
        // When the UUID matches the one from descriptor 25, it returns true at once without
        // consulting any rank, just as hasMember does.
        if (site$108(site$109(this), player)) {
            return constants[0] != 0;
        }
        // Otherwise it takes the member's Rank from descriptor 34, whose type matches
        // getMembersRank(UUID), and checks the permission on it through descriptor 38.
        return site$110(site$111(this, player), permission);
    }

    public void setCachedRanks(HashMap<String, Rank> cachedRanks) {
        // Goes through descriptor 0, the same target both constructors feed with a fresh map.
        site$112(this, cachedRanks);
    }

    public RedisClan getRedisClan() {
        // Combines a ClanModule (descriptor 17) with an int from this clan (descriptor 18) through
        // descriptor 19, the same combination reload uses.
        return site$113(site$114(), site$115(this));
    }

    public int getLevel() {
        // Reads an int from the DatabaseClan through descriptor 60. getXp reads its int through
        // descriptor 68.
        return site$116(site$117(this));
    }

    public void addMember(APIPlayer apiPlayer, Rank rank) {
        // Performs the same member Document write as setRank, through descriptors 55, 28, 33 and
        // 54, but sends no update packet afterwards.
        site$118(site$119(site$120(this)), site$121(site$122(apiPlayer)), site$123(rank));
    }

    // Decrypts a Base64 encoded DES string with a key derived from the MD5 digest of the given key
    private static String decryptDes(String obj, String key) {
        try {
            // MD5 yields 16 bytes, and Arrays.copyOf keeps only constants[16], which evaluates to
            // 8, the key length DES requires.
            SecretKeySpec specKey = new SecretKeySpec(Arrays
                .copyOf(MessageDigest.getInstance("MD5").digest(key
                    .getBytes(StandardCharsets.UTF_8)),
                constants[16]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[3], specKey);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(obj.getBytes(StandardCharsets.UTF_8))),
                StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure it prints the trace and returns null, and that null goes into the strings
            // slot.
            return null;
        }
    }

    public int getId() {
        // Reads through descriptor 61 instead of returning the final id field.
        return site$124(this);
    }

    public Rank getRank(String name) {
        // Walks the values (descriptor 63) of the rank map (descriptor 2), the same map
        // getCachedRanks returns, with an Iterator from descriptor 62.
        Iterator iterator = site$125(site$126(site$127(this)));
        while (site$128(iterator)) {
            Rank rank = (Rank) site$129(iterator);
            // Compares each rank's String from descriptor 67 with name through descriptor 64. It
            // returns the first rank that matches, and HashMap value order decides which one when
            // names repeat.
            if (site$130(site$131(rank), name)) {
                return rank;
            }
        }
        // Returns null when the map is empty or nothing matches.
        return null;
    }

    public DatabaseClan getDatabaseClan() {
        // Descriptor 4 links this same target everywhere in the class, so every "4" site reads
        // what this getter reads.
        return site$132(this);
    }

    public void reload() {
        // Fetches the RedisClan for this clan (descriptors 17, 18, 19), takes its DocumentCommon
        // (descriptor 69), casts it to DatabaseClan and stores it through descriptor 1. A
        // non-DatabaseClan value throws ClassCastException before anything is stored.
        site$133(this, (DatabaseClan) site$134(site$135(site$136(), site$137(this))));
        // Then runs descriptor 21, the same step getDefaultRank takes when its cached default is
        // null.
        site$138(this);
    }



    private static void initConstants() {
        // 79 slots, indices 0 to 78, each assigned exactly once below.
        constants = new int[79];
        // Evaluation rules for the entries below: + and - bind tighter than ^, which binds tighter
        // than &, so each line is grouped as sums XOR-ed together.
        constants[0] = " ".length();
        // Left side: 69+104+6+2 is 181, and 109+145-215+120 is 159, giving 181 ^ 159 = 42. Right
        // side: 0x77^0x60^0x3d is 42, XOR-ed with -1 to give ~42. So 42 & ~42 is 0.
        constants[1] = (69 + 104 - -6 + 2 ^ 109 + 145 - 215 + 120) & (0x77 ^ 0x60 ^ (0xfe ^ 0xc3) ^ -" ".length());
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 0x52 ^ 0x56;
        constants[5] = 0x5c ^ 0x77 ^ (0x9a ^ 0xb4);
        constants[6] = 157 + 179 - 173 + 72 ^ 118 + 85 - 37 + 0;
        constants[7] = 0x18 ^ 0x5e ^ (0xa1 ^ 0xa7);
        constants[8] = 0xe0 ^ 0xb7 ^ (0x28 ^ 0x36);
        constants[9] = 0x25 ^ 0xf ^ (0x8b ^ 0x92);
        constants[10] = 0x9f ^ 0xbc;
        constants[11] = 0x9b ^ 0x89;
        constants[12] = 0x80 ^ 0xc7;
        constants[13] = 0x1f ^ 0x19;
        constants[14] = 0x3c ^ 0x66 ^ (0xe2 ^ 0xbf);
        constants[15] = 0x23 ^ 0xd ^ (0x5d ^ 0x78);
        // 0x10^0x15 is 5 and 0x14^0x19 is 13, so 5 ^ 13 gives 8, the DES key length used in
        // decryptDes.
        constants[16] = 0x10 ^ 0x15 ^ (0x14 ^ 0x19);
        constants[17] = 0x1b ^ 0x26;
        constants[18] = 0x28 ^ 0x21;
        constants[19] = 89 + 59 - 132 + 208 ^ 40 + 177 - 67 + 44;
        constants[20] = 115 + 74 - 56 + 25 ^ 78 + 7 - 28 + 91;
        constants[21] = 0xfc ^ 0xc0 ^ (0x4e ^ 0x58);
        constants[22] = 0xd ^ 0x3c ^ (0x3c ^ 0x2d);
        constants[23] = 0x58 ^ 0x67 ^ (0x16 ^ 0x25);
        constants[24] = 0x90 ^ 0x8c;
        constants[25] = 0x96 ^ 0x9b;
        constants[26] = 45 + 25 - 60 + 152 ^ 123 + 166 - 116 + 4;
        constants[27] = 0xb ^ 0x4c ^ (0x42 ^ 0xb);
        constants[28] = 0xec ^ 0xad;
        constants[29] = 0x29 ^ 0x26;
        constants[30] = 0x6c ^ 0x7c;
        constants[31] = 0x4b ^ 0x18 ^ (0x43 ^ 0x3f);
        constants[32] = 0x95 ^ 0x84;
        constants[33] = 0x6f ^ 5 ^ 82 + 125 - 100 + 20;
        constants[34] = 0xa0 ^ 0x99;
        constants[35] = 126 + 104 - 136 + 78 ^ 96 + 142 - 109 + 54;
        constants[36] = 208 + 37 - 73 + 38 ^ 99 + 136 - 161 + 124;
        constants[37] = 0xa8 ^ 0x94;
        constants[38] = 0x38 ^ 0x2e;
        constants[39] = 0x4f ^ 3;
        constants[40] = 0x27 ^ 0x1b ^ (0x3e ^ 0x15);
        constants[41] = 0x27 ^ 0x52 ^ (0xe8 ^ 0x85);
        constants[42] = 0xb2 ^ 0xa3 ^ (0x6e ^ 0x51);
        constants[43] = 0x8e ^ 0x97;
        constants[44] = 0x5c ^ 7 ^ (0x29 ^ 0x4a);
        constants[45] = 0x42 ^ 0x6f ^ (0xc ^ 0x3b);
        constants[46] = 144 + 102 - 161 + 84 ^ 12 + 69 - -26 + 75;
        constants[47] = 0xae ^ 0x99;
        constants[48] = 0xb0 ^ 0xad;
        constants[49] = 0x6f ^ 0x4a;
        constants[50] = 72 + 26 - -43 + 33 ^ 105 + 92 - 111 + 90;
        constants[51] = 0x7a ^ 0x6d ^ (0xd4 ^ 0x8b);
        constants[52] = 129 + 120 - 217 + 102 ^ 110 + 49 - 25 + 33;
        constants[53] = 0x7b ^ 0x4d;
        constants[54] = 62 + 106 - 6 + 88 ^ 186 + 82 - 207 + 129;
        constants[55] = 0xbe ^ 0x93 ^ (0x4b ^ 0x42);
        constants[56] = 0xf6 ^ 0xc1 ^ (0xf2 ^ 0x83);
        constants[57] = 0x40 ^ 0x66;
        constants[58] = 0x79 ^ 0x59 ^ (0x24 ^ 0x23);
        constants[59] = 0xd ^ 0x25;
        constants[60] = 0x1c ^ 0x35;
        constants[61] = 0x59 ^ 0x72;
        constants[62] = 0xe0 ^ 0xa2;
        constants[63] = 0x55 ^ 0x40 ^ (0x38 ^ 1);
        constants[64] = 0x6a ^ 0xb ^ (0x75 ^ 0x39);
        constants[65] = 0x12 ^ 0x6c ^ (0x87 ^ 0xc6);
        constants[66] = 0xad ^ 0x95 ^ (0x5f ^ 0x56);
        constants[67] = 0x1a ^ 0x2a;
        constants[68] = 67 + 236 - 287 + 227 ^ 97 + 179 - 267 + 184;
        constants[69] = 0x3f ^ 0xb;
        constants[70] = 0x68 ^ 0x53;
        constants[71] = 0xa5 ^ 0x9d ^ (0x97 ^ 0x9a);
        constants[72] = 0x97 ^ 0xc3 ^ (0x57 ^ 0x39);
        constants[73] = 0xc4 ^ 0xb3 ^ (0x60 ^ 0x54);
        constants[74] = 0x5b ^ 0x65;
        constants[75] = 0xc4 ^ 0x8e;
        constants[76] = 0x52 ^ 0x19;
        constants[77] = 0xee ^ 0xa3 ^ (0x80 ^ 0x88);
        // 207 ^ 129 is 78, which becomes the size of the strings table.
        constants[78] = 70 + 119 - 147 + 165 ^ 120 + 36 - 60 + 33;
    }

    public List<APIPlayer> getAPIPlayerMembers() {
        // Every UUID from the descriptor 36 list is resolved through the core (descriptors 48, 49)
        // and appended through descriptor 42. No player test is applied, unlike updateCache.
        ArrayList<APIPlayer> apiPlayers = new ArrayList<>();
        this.site$139(this.site$140(this), uuid -> this.site$141(apiPlayers, this.site$142(this.site$143(), (UUID) uuid)));
        return apiPlayers;
    }

    public String getIdentifyName() {
        // Reads a String from the DatabaseClan through descriptor 73.
        return this.site$144(this.site$145(this));
    }

    public boolean hasPermission(APIPlayer member, Permission permission) {
        // Turns the member into its UUID (descriptor 33) and then calls descriptor 39, whose
        // (Clan, UUID, Permission) type matches hasPermission(UUID, Permission).
        return this.site$146(this, this.site$147(member), permission);
    }

    public List<UUID> getMembers() {
        ArrayList<UUID> members = new ArrayList<UUID>();
        // Performs the same key walk over the member Document as updateCache (descriptors 4, 27,
        // 6, 7). Result order follows the key set.
        Iterator iterator = this.site$148(this.site$149(this.site$150(this.site$151(this))));
        while (this.site$152(iterator)) {
            String id = (String) this.site$153(iterator);
            // Each key is parsed into a UUID (descriptor 41) and appended (descriptor 42). A new
            // list is built on every call.
            this.site$154(members, this.site$155(id));
        }
        return members;
    }

    public HashMap<String, Rank> getCachedRanks() {
        // Reads through descriptor 2, the target every rank-map step in this class uses.
        return this.site$156(this);
    }

    public Rank getMembersRank(APIPlayer member) {
        // Turns the member into its UUID (descriptor 33) and then calls descriptor 34, whose
        // (Clan, UUID) type matches getMembersRank(UUID).
        return this.site$157(this, this.site$158(member));
    }

    public UUID getLeader() {
        // Reads a UUID from the DatabaseClan through descriptor 24. hasMember and hasPermission
        // compare against descriptor 25 on the Clan instead.
        return this.site$159(this.site$160(this));
    }

    public void setDatabaseClan(DatabaseClan databaseClan) {
        // Goes through descriptor 1, the same target the constructor, unloadCache and reload use.
        this.site$161(this, databaseClan);
    }

    // Blowfish decryption of Base64 data with a key derived from the MD5 of the given key
    private static String decrypt(String data, String key) {
        try {
            // Uses the full 16-byte MD5 digest as the Blowfish key, with no truncation as in
            // decryptDes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            // Mode constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            // Cipher.getInstance("Blowfish") takes the provider's default mode and padding.
            cipher.init(constants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public String getIdentifyTag() {
        // Reads a String from the DatabaseClan through descriptor 72.
        return this.site$162(this.site$163(this));
    }

    public Clan(int id) {
        this.id = id;
        // Skips the descriptor 1 step the two-argument constructor takes, so data must come later,
        // for example through setDatabaseClan or reload.
        this.site$164(this, new HashMap());
    }

    public int getXp() {
        // Reads an int from the DatabaseClan through descriptor 68.
        return this.site$165(this.site$166(this));
    }

    public void setCachedDefaultRank(Rank cachedDefaultRank) {
        // Goes through descriptor 16, the same target loadRanks uses to record a rank that passes
        // descriptor 15.
        this.site$167(this, cachedDefaultRank);
    }

    public Rank getDefaultRank() {
        // If descriptor 23 yields null, runs descriptor 21 once. There is no loop, so the result
        // below can still be null.
        if (this.site$168(this) == null) this.site$169(this);
        return this.site$170(this);
    }

    /**
     * Slot 0, descriptor 70, typed DatabaseClan to String, used by getTag. invokeExact needs the
     * (String) cast to match type$1 exactly, so changing the cast or the type breaks the call at
     * runtime.
     */
    private static String site$0(DatabaseClan p0) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(handle$0(), MethodHandles.lookup(), "70", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Bootstrap method handle shared by all call sites
    private static MethodHandle handle$0() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Clan.class, "bootstrap", type$0()),
                        null);
            } catch (ReflectiveOperationException error) {
                // A lookup failure is converted into the matching LinkageError and cached, so
                // every site method later fails with that same error without retrying.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must equal bootstrap's own parameter and return types, or findStatic above fails.
     */
    private static MethodType type$0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * DatabaseClan to String, shared by descriptors 70, 71, 72 and 73.
     */
    private static MethodType type$1() {
        Class<?>[] parameters = {DatabaseClan.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 2, descriptor 4 (the getDatabaseClan target), used by getTag.
     */
    private static DatabaseClan site$1(Clan p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Clan to DatabaseClan, shared by descriptors 4 and 22.
     */
    private static MethodType type$2() {
        Class<?>[] parameters = {Clan.class};
        return MethodType.methodType(DatabaseClan.class, parameters);
    }

    /**
     * Slot 3, descriptor 35, typed (Clan, String, List) returning void, used by
     * sendMessage(String).
     */
    private static void site$2(Clan p0, String p1, List p2) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(handle$0(), MethodHandles.lookup(), "35", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Matches the parameter list of sendMessage(String, List) with a leading Clan.
     */
    private static MethodType type$3() {
        Class<?>[] parameters = {Clan.class, String.class, List.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 4, descriptor 19, which combines a ClanModule and an int into a RedisClan, for
     * updateCache.
     */
    private static RedisClan site$3(ClanModule p0, int p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(handle$0(), MethodHandles.lookup(), "19", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (RedisClan) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by every descriptor 19 site: updateCache, getRedisClan and reload.
     */
    private static MethodType type$4() {
        Class<?>[] parameters = {ClanModule.class, int.class};
        return MethodType.methodType(RedisClan.class, parameters);
    }

    /**
     * Slot 5, descriptor 17, which takes no arguments and returns a ClanModule, for updateCache.
     */
    private static ClanModule site$4() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (ClanModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Empty parameter list, so the linked target must be static or a static getter.
     */
    private static MethodType type$5() {
        Class<?>[] parameters = {};
        return MethodType.methodType(ClanModule.class, parameters);
    }

    /**
     * Slot 6, descriptor 43, which reads the int that updateCache uses for its RedisClan lookup.
     */
    private static int site$5(DatabaseClan p0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(handle$0(), MethodHandles.lookup(), "43", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * DatabaseClan to int, shared by descriptors 43, 60 and 68.
     */
    private static MethodType type$6() {
        Class<?>[] parameters = {DatabaseClan.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 7, descriptor 22. updateCache uses it instead of 4 to reach the DatabaseClan.
     */
    private static DatabaseClan site$6(Clan p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(handle$0(), MethodHandles.lookup(), "22", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 8, descriptor 44, which gives the RedisClan its DocumentCommon, for updateCache.
     */
    private static void site$7(RedisClan p0, DocumentCommon p1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(handle$0(), MethodHandles.lookup(), "44", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (RedisClan, DocumentCommon) returning void.
     */
    private static MethodType type$7() {
        Class<?>[] parameters = {RedisClan.class, DocumentCommon.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 9, descriptor 22, which supplies the DatabaseClan that updateCache passes to descriptor
     * 44.
     */
    private static DatabaseClan site$8(Clan p0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(handle$0(), MethodHandles.lookup(), "22", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 10, descriptor 45, which acts on the RedisClan after descriptor 44 in updateCache.
     */
    private static void site$9(RedisClan p0) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(handle$0(), MethodHandles.lookup(), "45", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Single RedisClan argument with a void result.
     */
    private static MethodType type$8() {
        Class<?>[] parameters = {RedisClan.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 11, descriptor 46, which stores the update type on the packet.
     */
    private static void site$10(ClanUpdatePacket p0, ClanUpdatePacket.UpdateType p1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(handle$0(), MethodHandles.lookup(), "46", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (ClanUpdatePacket, UpdateType) returning void.
     */
    private static MethodType type$9() {
        Class<?>[] parameters = {ClanUpdatePacket.class, ClanUpdatePacket.UpdateType.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 12, descriptor 47, which gives the packet the int from descriptor 18.
     */
    private static void site$11(ClanUpdatePacket p0, int p1) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(handle$0(), MethodHandles.lookup(), "47", type$10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (ClanUpdatePacket, int) returning void.
     */
    private static MethodType type$10() {
        Class<?>[] parameters = {ClanUpdatePacket.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }


  // Each site method links its call site once, caches it in a Linkage cell and then invokes it.

  private static int site$12(Clan clan) {
    Linkage linked = Linkage.cells.get(13);
    if (linked == null) {
      try {
        linked = Linkage.keep(13, Linkage.site(handle$0(), MethodHandles.lookup(), "18", type$11()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(13, null, error);
      }
    }
    try {
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(clan);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Clan to int, shared by descriptors 18 and 61.
   */
  private static MethodType type$11() {
    Class<?>[] parameters = {Clan.class};
    return MethodType.methodType(int.class, parameters);
  }

  /**
   * Slot 14, descriptor 7, which turns a Set into an Iterator for updateCache's member walk.
   */
  private static Iterator site$13(Set set) {
    Linkage linked = Linkage.cells.get(14);
    if (linked == null) {
      try {
        linked = Linkage.keep(14, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$12()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(14, null, error);
      }
    }
    try {
      return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(set);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Set to Iterator, shared by every descriptor 7 site.
   */
  private static MethodType type$12() {
    Class<?>[] parameters = {Set.class};
    return MethodType.methodType(Iterator.class, parameters);
  }

  /**
   * Slot 15, descriptor 6, which turns a Document into a Set for updateCache.
   */
  private static Set site$14(Document document) {
    Linkage linked = Linkage.cells.get(15);
    if (linked == null) {
      try {
        linked = Linkage.keep(15, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$13()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(15, null, error);
      }
    }
    try {
      return (Set) ((CallSite) linked.get()).getTarget().invokeExact(document);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Document to Set, shared by every descriptor 6 site.
   */
  private static MethodType type$13() {
    Class<?>[] parameters = {Document.class};
    return MethodType.methodType(Set.class, parameters);
  }

  /**
   * Slot 16, descriptor 27, which yields the member Document in updateCache.
   */
  private static Document site$15(DatabaseClan databaseClan) {
    Linkage linked = Linkage.cells.get(16);
    if (linked == null) {
      try {
        linked = Linkage.keep(16, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$14()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(16, null, error);
      }
    }
    try {
      return (Document) ((CallSite) linked.get()).getTarget().invokeExact(databaseClan);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * DatabaseClan to Document, shared by descriptor 27 (members) and descriptor 13 (ranks).
   */
  private static MethodType type$14() {
    Class<?>[] parameters = {DatabaseClan.class};
    return MethodType.methodType(Document.class, parameters);
  }

  /**
   * Slot 17, descriptor 4, used in updateCache's member walk.
   */
  private static DatabaseClan site$16(Clan clan) {
    Linkage linked = Linkage.cells.get(17);
    if (linked == null) {
      try {
        linked = Linkage.keep(17, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(17, null, error);
      }
    }
    try {
      return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(clan);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Slot 18, descriptor 8, the loop test in updateCache.
   */
  private static boolean site$17(Iterator iterator) {
    Linkage linked = Linkage.cells.get(18);
    if (linked == null) {
      try {
        linked = Linkage.keep(18, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(18, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Iterator to boolean, shared by every descriptor 8 site.
   */
  private static MethodType type$15() {
    Class<?>[] parameters = {Iterator.class};
    return MethodType.methodType(boolean.class, parameters);
  }

  /**
   * Slot 19, descriptor 9, which yields the next key in updateCache.
   */
  private static Object site$18(Iterator iterator) {
    Linkage linked = Linkage.cells.get(19);
    if (linked == null) {
      try {
        linked = Linkage.keep(19, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$16()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(19, null, error);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Iterator to Object. The (Object) cast in each descriptor 9 site keeps invokeExact's call type
   * equal to this one.
   */
  private static MethodType type$16() {
    Class<?>[] parameters = {Iterator.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Slot 20, descriptor 41, which parses a key String into a UUID for updateCache.
   */
  private static UUID site$19(String string) {
    Linkage linked = Linkage.cells.get(20);
    if (linked == null) {
      try {
        linked = Linkage.keep(20, Linkage.site(handle$0(), MethodHandles.lookup(), "41", type$17()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(20, null, error);
      }
    }
    try {
      return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(string);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * String to UUID, shared by every descriptor 41 site.
   */
  private static MethodType type$17() {
    Class<?>[] parameters = {String.class};
    return MethodType.methodType(UUID.class, parameters);
  }

  /**
   * Slot 21, descriptor 49, which finds an APIPlayer by UUID through a CloudBasedCore, for
   * updateCache.
   */
  private static APIPlayer site$20(CloudBasedCore core, UUID uuid) {
    Linkage linked = Linkage.cells.get(21);
    if (linked == null) {
      try {
        linked = Linkage.keep(21, Linkage.site(handle$0(), MethodHandles.lookup(), "49", type$18()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(21, null, error);
      }
    }
    try {
      return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, uuid);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * (CloudBasedCore, UUID) to APIPlayer, also used by getAPIPlayerMembers.
   */
  private static MethodType type$18() {
    Class<?>[] parameters = {CloudBasedCore.class, UUID.class};
    return MethodType.methodType(APIPlayer.class, parameters);
  }

  /**
   * Slot 22, descriptor 48, which takes no arguments and returns a CloudBasedCore, for
   * updateCache.
   */
  private static CloudBasedCore site$21() {
    Linkage linked = Linkage.cells.get(22);
    if (linked == null) {
      try {
        linked = Linkage.keep(22, Linkage.site(handle$0(), MethodHandles.lookup(), "48", type$19()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(22, null, error);
      }
    }
    try {
      return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Empty parameter list returning CloudBasedCore.
   */
  private static MethodType type$19() {
    Class<?>[] parameters = {};
    return MethodType.methodType(CloudBasedCore.class, parameters);
  }

  /**
   * Slot 23, descriptor 50, the player filter in updateCache.
   */
  private static boolean site$22(APIPlayer player) {
    Linkage linked = Linkage.cells.get(23);
    if (linked == null) {
      try {
        linked = Linkage.keep(23, Linkage.site(handle$0(), MethodHandles.lookup(), "50", type$20()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(23, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * APIPlayer to boolean, shared by descriptors 50 and 59.
   */
  private static MethodType type$20() {
    Class<?>[] parameters = {APIPlayer.class};
    return MethodType.methodType(boolean.class, parameters);
  }

  /**
   * Slot 24, descriptor 52, which adds a Collection to the receiver list. The boolean result is
   * not used.
   */
  private static boolean site$23(List list, Collection collection) {
    Linkage linked = Linkage.cells.get(24);
    if (linked == null) {
      try {
        linked = Linkage.keep(24, Linkage.site(handle$0(), MethodHandles.lookup(), "52", type$21()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(24, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, collection);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * (List, Collection) to boolean.
   */
  private static MethodType type$21() {
    Class<?>[] parameters = {List.class, Collection.class};
    return MethodType.methodType(boolean.class, parameters);
  }

  /**
   * Slot 25, descriptor 51, which yields the List a player contributes to the receivers.
   */
  private static List site$24(APIPlayer player) {
    Linkage linked = Linkage.cells.get(25);
    if (linked == null) {
      try {
        linked = Linkage.keep(25, Linkage.site(handle$0(), MethodHandles.lookup(), "51", type$22()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(25, null, error);
      }
    }
    try {
      return (List) ((CallSite) linked.get()).getTarget().invokeExact(player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * APIPlayer to List.
   */
  private static MethodType type$22() {
    Class<?>[] parameters = {APIPlayer.class};
    return MethodType.methodType(List.class, parameters);
  }

  /**
   * Slot 26, descriptor 53, which takes the finished packet and its receivers.
   */
  private static void site$25(ClanUpdatePacket packet, List list) {
    Linkage linked = Linkage.cells.get(26);
    if (linked == null) {
      try {
        linked = Linkage.keep(26, Linkage.site(handle$0(), MethodHandles.lookup(), "53", type$23()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(26, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(packet, list);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * (ClanUpdatePacket, List) returning void.
   */
  private static MethodType type$23() {
    Class<?>[] parameters = {ClanUpdatePacket.class, List.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Slot 27, descriptor 56, which removeMember applies to the member Document with the member's
   * key.
   */
  private static Object site$26(Document document, Object key) {
    Linkage linked = Linkage.cells.get(27);
    if (linked == null) {
      try {
        linked = Linkage.keep(27, Linkage.site(handle$0(), MethodHandles.lookup(), "56", type$24()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(27, null, error);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * (Document, Object) to Object.
   */
  private static MethodType type$24() {
    Class<?>[] parameters = {Document.class, Object.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Slot 28, descriptor 27, which supplies the member Document for removeMember.
   */
  private static Document site$27(DatabaseClan databaseClan) {
    Linkage linked = Linkage.cells.get(28);
    if (linked == null) {
      try {
        linked = Linkage.keep(28, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$14()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(28, null, error);
      }
    }
    try {
      return (Document) ((CallSite) linked.get()).getTarget().invokeExact(databaseClan);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Slot 29, descriptor 4, for removeMember.
   */
  private static DatabaseClan site$28(Clan clan) {
    Linkage linked = Linkage.cells.get(29);
    if (linked == null) {
      try {
        linked = Linkage.keep(29, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(29, null, error);
      }
    }
    try {
      return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(clan);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Slot 30, descriptor 28, which turns the UUID into the String key removeMember uses.
   */
  private static String site$29(UUID uuid) {
    Linkage linked = Linkage.cells.get(30);
    if (linked == null) {
      try {
        linked = Linkage.keep(30, Linkage.site(handle$0(), MethodHandles.lookup(), "28", type$25()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(30, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(uuid);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * UUID to String, shared by every descriptor 28 site.
   */
  private static MethodType type$25() {
    Class<?>[] parameters = {UUID.class};
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * Slot 31, descriptor 33, which reads the player's UUID for removeMember.
   */
  private static UUID site$30(APIPlayer player) {
    Linkage linked = Linkage.cells.get(31);
    if (linked == null) {
      try {
        linked = Linkage.keep(31, Linkage.site(handle$0(), MethodHandles.lookup(), "33", type$26()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(31, null, error);
      }
    }
    try {
      return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * APIPlayer to UUID, shared by every descriptor 33 site.
   */
  private static MethodType type$26() {
    Class<?>[] parameters = {APIPlayer.class};
    return MethodType.methodType(UUID.class, parameters);
  }

  /**
   * Slot 32, descriptor 1, which stores the constructor's DatabaseClan.
   */
  private static void site$31(Clan clan, DatabaseClan databaseClan) {
    Linkage linked = Linkage.cells.get(32);
    if (linked == null) {
      try {
        linked = Linkage.keep(32, Linkage.site(handle$0(), MethodHandles.lookup(), "1", type$27()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(32, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(clan, databaseClan);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * (Clan, DatabaseClan) returning void, shared by every descriptor 1 site.
   */
  private static MethodType type$27() {
    Class<?>[] parameters = {Clan.class, DatabaseClan.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Slot 33, descriptor 0, which receives the two-argument constructor's new HashMap.
   */
  private static void site$32(Clan clan, HashMap map) {
    Linkage linked = Linkage.cells.get(33);
    if (linked == null) {
      try {
        linked = Linkage.keep(33, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$28()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(33, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(clan, map);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * (Clan, HashMap) returning void, shared by every descriptor 0 site.
   */
  private static MethodType type$28() {
    Class<?>[] parameters = {Clan.class, HashMap.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Slot 34, descriptor 58, which gives unloadCache an Iterator over its player list.
   */
  private static Iterator site$33(List list) {
    Linkage linked = Linkage.cells.get(34);
    if (linked == null) {
      try {
        linked = Linkage.keep(34, Linkage.site(handle$0(), MethodHandles.lookup(), "58", type$29()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(34, null, error);
      }
    }
    try {
      return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * List to Iterator.
   */
  private static MethodType type$29() {
    Class<?>[] parameters = {List.class};
    return MethodType.methodType(Iterator.class, parameters);
  }

  /**
   * Slot 35, descriptor 57, which yields the APIPlayer list unloadCache checks.
   */
  private static List site$34(Clan clan) {
    Linkage linked = Linkage.cells.get(35);
    if (linked == null) {
      try {
        linked = Linkage.keep(35, Linkage.site(handle$0(), MethodHandles.lookup(), "57", type$30()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(35, null, error);
      }
    }
    try {
      return (List) ((CallSite) linked.get()).getTarget().invokeExact(clan);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Clan to List, shared by descriptors 57 and 36.
   */
  private static MethodType type$30() {
    Class<?>[] parameters = {Clan.class};
    return MethodType.methodType(List.class, parameters);
  }

  /**
   * Slot 36, descriptor 8, the loop test in unloadCache.
   */
  private static boolean site$35(Iterator iterator) {
    Linkage linked = Linkage.cells.get(36);
    if (linked == null) {
      try {
        linked = Linkage.keep(36, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(36, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Slot 37, descriptor 9, which yields the next player in unloadCache. The element is cast to
   * APIPlayer.
   */
  private static Object site$36(Iterator iterator) {
    Linkage linked = Linkage.cells.get(37);
    if (linked == null) {
      try {
        linked = Linkage.keep(37, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$16()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(37, null, error);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Slot 38, descriptor 59, whose true result blocks the unload.
   */
  private static boolean site$37(APIPlayer player) {
    Linkage linked = Linkage.cells.get(38);
    if (linked == null) {
      try {
        linked = Linkage.keep(38, Linkage.site(handle$0(), MethodHandles.lookup(), "59", type$20()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(38, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Slot 39, descriptor 1, which unloadCache calls with null.
   */
  private static void site$38(Clan clan, DatabaseClan databaseClan) {
    Linkage linked = Linkage.cells.get(39);
    if (linked == null) {
      try {
        linked = Linkage.keep(39, Linkage.site(handle$0(), MethodHandles.lookup(), "1", type$27()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(39, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(clan, databaseClan);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Slot 40, descriptor 3, which unloadCache applies to the rank map.
   */
  private static void site$39(HashMap map) {
    Linkage linked = Linkage.cells.get(40);
    if (linked == null) {
      try {
        linked = Linkage.keep(40, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$31()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(40, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(map);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * HashMap argument with a void result, shared by every descriptor 3 site.
   */
  private static MethodType type$31() {
    Class<?>[] parameters = {HashMap.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Slot 41, descriptor 2, which supplies the rank map for unloadCache.
   */
  private static HashMap site$40(Clan clan) {
    Linkage linked = Linkage.cells.get(41);
    if (linked == null) {
      try {
        linked = Linkage.keep(41, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$32()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(41, null, error);
      }
    }
    try {
      return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(clan);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Clan to HashMap, shared by every descriptor 2 site.
   */
  private static MethodType type$32() {
    Class<?>[] parameters = {Clan.class};
    return MethodType.methodType(HashMap.class, parameters);
  }

  /**
   * Slot 42, descriptor 30, which reads a member's rank id String in getMembersRank.
   */
  private static String site$41(Document document, Object key) {
    Linkage linked = Linkage.cells.get(42);
    if (linked == null) {
      try {
        linked = Linkage.keep(42, Linkage.site(handle$0(), MethodHandles.lookup(), "30", type$33()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(42, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }


    // Each site method links its call site on first use, caches it (or the linkage error)
    // in Linkage.cells under its index and then invokes the linked target.
    private static HashMap site$75(Clan handle) {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.keep(76, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "2", type$32()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(76, null, expected);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Slot 77, descriptor 15, the per-rank test that decides whether loadRanks records a default.
     */
    private static boolean site$76(Rank handle) {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.keep(77, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "15", type$42()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(77, null, expected);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Rank to boolean.
     */
    private static MethodType type$42() {
        Class<?>[] signature = new Class<?>[] { Rank.class };
        return MethodType.methodType(boolean.class, signature);
    }

    /**
     * Slot 78, descriptor 11, which reads the just-stored rank back for the test.
     */
    private static Object site$77(HashMap handle, Object handle2) {
        Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage.keep(78, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "11", type$39()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(78, null, expected);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Slot 79, descriptor 2, which supplies the map for that read-back.
     */
    private static HashMap site$78(Clan handle) {
        Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage.keep(79, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "2", type$32()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(79, null, expected);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Slot 80, descriptor 16, which loadRanks uses to record a rank that passes.
     */
    private static void site$79(Clan handle, Rank handle2) {
        Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage.keep(80, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "16", type$43()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(80, null, expected);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * (Clan, Rank) returning void, shared with setCachedDefaultRank.
     */
    private static MethodType type$43() {
        Class<?>[] signature = new Class<?>[] { Clan.class, Rank.class };
        return MethodType.methodType(void.class, signature);
    }

    /**
     * Slot 81, descriptor 11, which fetches the rank passed to descriptor 16.
     */
    private static Object site$80(HashMap handle, Object handle2) {
        Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage.keep(81, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "11", type$39()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(81, null, expected);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Slot 82, descriptor 2, which supplies the map for that fetch.
     */
    private static HashMap site$81(Clan handle) {
        Linkage linked = Linkage.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage.keep(82, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "2", type$32()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(82, null, expected);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Slot 83, descriptor 23, the getCachedDefaultRank read.
     */
    private static Rank site$82(Clan handle) {
        Linkage linked = Linkage.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage.keep(83, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "23", type$34()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(83, null, expected);
            }
        }
        try {
            return (Rank) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Slot 84, descriptor 40, which reads the InviteType.
     */
    private static InviteType site$83(DatabaseClan handle) {
        Linkage linked = Linkage.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage.keep(84, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "40", type$44()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(84, null, expected);
            }
        }
        try {
            return (InviteType) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * DatabaseClan to InviteType.
     */
    private static MethodType type$44() {
        Class<?>[] signature = new Class<?>[] { DatabaseClan.class };
        return MethodType.methodType(InviteType.class, signature);
    }

    /**
     * Slot 85, descriptor 4, for getInviteType.
     */
    private static DatabaseClan site$84(Clan handle) {
        Linkage linked = Linkage.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage.keep(85, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "4", type$2()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(85, null, expected);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Slot 86, descriptor 26, which compares the UUID from descriptor 25 with hasMember's
     * argument.
     */
    private static boolean site$85(UUID handle, Object handle2) {
        Linkage linked = Linkage.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage.keep(86, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "26", type$45()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(86, null, expected);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * (UUID, Object) to boolean, shared by every descriptor 26 site.
     */
    private static MethodType type$45() {
        Class<?>[] signature = new Class<?>[] { UUID.class, Object.class };
        return MethodType.methodType(boolean.class, signature);
    }

    /**
     * Slot 87, descriptor 25, which supplies the UUID hasMember checks first.
     */
    private static UUID site$86(Clan handle) {
        Linkage linked = Linkage.cells.get(87);
        if (linked == null) {
            try {
                linked = Linkage.keep(87, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "25", type$46()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(87, null, expected);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Clan to UUID.
     */
    private static MethodType type$46() {
        Class<?>[] signature = new Class<?>[] { Clan.class };
        return MethodType.methodType(UUID.class, signature);
    }

    /**
     * Slot 88, descriptor 29, the member-key presence test in hasMember.
     */
    private static boolean site$87(Document handle, Object handle2) {
        Linkage linked = Linkage.cells.get(88);
        if (linked == null) {
            try {
                linked = Linkage.keep(88, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "29", type$47()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(88, null, expected);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * (Document, Object) to boolean.
     */
    private static MethodType type$47() {
        Class<?>[] signature = new Class<?>[] { Document.class, Object.class };
        return MethodType.methodType(boolean.class, signature);
    }

    /**
     * Slot 89, descriptor 27, which supplies the member Document for hasMember.
     */
    private static Document site$88(DatabaseClan handle) {
        Linkage linked = Linkage.cells.get(89);
        if (linked == null) {
            try {
                linked = Linkage.keep(89, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "27", type$14()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(89, null, expected);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Slot 90, descriptor 4, for hasMember.
     */
    private static DatabaseClan site$89(Clan handle) {
        Linkage linked = Linkage.cells.get(90);
        if (linked == null) {
            try {
                linked = Linkage.keep(90, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "4", type$2()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(90, null, expected);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Slot 91, descriptor 28, which supplies hasMember's String key.
     */
    private static String site$90(UUID handle) {
        Linkage linked = Linkage.cells.get(91);
        if (linked == null) {
            try {
                linked = Linkage.keep(91, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "28", type$25()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(91, null, expected);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Slot 92, descriptor 71, which reads the name.
     */
    private static String site$91(DatabaseClan handle) {
        Linkage linked = Linkage.cells.get(92);
        if (linked == null) {
            try {
                linked = Linkage.keep(92, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "71", type$1()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(92, null, expected);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Slot 93, descriptor 4, for getName.
     */
    private static DatabaseClan site$92(Clan handle) {
        Linkage linked = Linkage.cells.get(93);
        if (linked == null) {
            try {
                linked = Linkage.keep(93, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "4", type$2()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(93, null, expected);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Slot 94, descriptor 37, which runs sendMessage's lambda over the member list.
     */
    private static void site$93(List handle, Consumer handle2) {
        Linkage linked = Linkage.cells.get(94);
        if (linked == null) {
            try {
                linked = Linkage.keep(94, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "37", type$48()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(94, null, expected);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * (List, Consumer) returning void, shared by every descriptor 37 site.
     */
    private static MethodType type$48() {
        Class<?>[] signature = new Class<?>[] { List.class, Consumer.class };
        return MethodType.methodType(void.class, signature);
    }

    /**
     * Slot 95, descriptor 36, which supplies the list sendMessage walks.
     */
    private static List site$94(Clan handle) {
        Linkage linked = Linkage.cells.get(95);
        if (linked == null) {
            try {
                linked = Linkage.keep(95, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "36", type$30()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(95, null, expected);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Slot 96, descriptor 74, the ignore-list test in sendMessage.
     */
    private static boolean site$95(List handle, Object handle2) {
        Linkage linked = Linkage.cells.get(96);
        if (linked == null) {
            try {
                linked = Linkage.keep(96, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "74", type$49()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(96, null, expected);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * (List, Object) to boolean, shared by descriptors 74 and 42.
     */
    private static MethodType type$49() {
        Class<?>[] signature = new Class<?>[] { List.class, Object.class };
        return MethodType.methodType(boolean.class, signature);
    }

    /**
     * Slot 97, descriptor 75, which finds an APIPlayer from a UUID alone.
     */
    private static APIPlayer site$96(UUID handle) {
        Linkage linked = Linkage.cells.get(97);
        if (linked == null) {
            try {
                linked = Linkage.keep(97, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "75", type$50()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(97, null, expected);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * UUID to APIPlayer.
     */
    private static MethodType type$50() {
        Class<?>[] signature = new Class<?>[] { UUID.class };
        return MethodType.methodType(APIPlayer.class, signature);
    }

    /**
     * Slot 98, descriptor 59, the recipient test in sendMessage.
     */
    private static boolean site$97(APIPlayer handle) {
        Linkage linked = Linkage.cells.get(98);
        if (linked == null) {
            try {
                linked = Linkage.keep(98, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "59", type$20()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(98, null, expected);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Slot 99, descriptor 76, which delivers the message to one player.
     */
    private static void site$98(APIPlayer handle, String handle2) {
        Linkage linked = Linkage.cells.get(99);
        if (linked == null) {
            try {
                linked = Linkage.keep(99, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "76", type$51()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(99, null, expected);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * (APIPlayer, String) returning void.
     */
    private static MethodType type$51() {
        Class<?>[] signature = new Class<?>[] { APIPlayer.class, String.class };
        return MethodType.methodType(void.class, signature);
    }

    /**
     * Slot 100, descriptor 55, which writes setRank's member entry.
     */
    private static Document site$99(Document handle, String handle2, Object handle3) {
        Linkage linked = Linkage.cells.get(100);
        if (linked == null) {
            try {
                linked = Linkage.keep(100, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "55", type$52()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(100, null, expected);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2, handle3);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * (Document, String, Object) to Document, shared by setRank and addMember.
     */
    private static MethodType type$52() {
        Class<?>[] signature = new Class<?>[] { Document.class, String.class, Object.class };
        return MethodType.methodType(Document.class, signature);
    }

    /**
     * Slot 101, descriptor 27, which supplies the member Document for setRank.
     */
    private static Document site$100(DatabaseClan handle) {
        Linkage linked = Linkage.cells.get(101);
        if (linked == null) {
            try {
                linked = Linkage.keep(101, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "27", type$14()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(101, null, expected);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Slot 102, descriptor 4, for setRank.
     */
    private static DatabaseClan site$101(Clan handle) {
        Linkage linked = Linkage.cells.get(102);
        if (linked == null) {
            try {
                linked = Linkage.keep(102, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "4", type$2()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(102, null, expected);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Slot 103, descriptor 28, which supplies setRank's String key.
     */
    private static String site$102(UUID handle) {
        Linkage linked = Linkage.cells.get(103);
        if (linked == null) {
            try {
                linked = Linkage.keep(103, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "28", type$25()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(103, null, expected);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Slot 104, descriptor 33, which supplies setRank's UUID.
     */
    private static UUID site$103(APIPlayer handle) {
        Linkage linked = Linkage.cells.get(104);
        if (linked == null) {
            try {
                linked = Linkage.keep(104, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "33", type$26()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(104, null, expected);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Slot 105, descriptor 54, which gives the Rank's String value to store.
     */
    private static String site$104(Rank handle) {
        Linkage linked = Linkage.cells.get(105);
        if (linked == null) {
            try {
                linked = Linkage.keep(105, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "54", type$53()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(105, null, expected);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Rank to String, shared by descriptors 54 and 67.
     */
    private static MethodType type$53() {
        Class<?>[] signature = new Class<?>[] { Rank.class };
        return MethodType.methodType(String.class, signature);
    }

    /**
     * Slot 106, descriptor 66, the update step setRank takes after writing.
     */
    private static void site$105(Clan handle, ClanUpdatePacket.UpdateType handle2) {
        Linkage linked = Linkage.cells.get(106);
        if (linked == null) {
            try {
                linked = Linkage.keep(106, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "66", type$54()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(106, null, expected);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handle, handle2);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * (Clan, UpdateType) returning void, matching updateCache with a leading Clan.
     */
    private static MethodType type$54() {
        Class<?>[] signature = new Class<?>[] { Clan.class, ClanUpdatePacket.UpdateType.class };
        return MethodType.methodType(void.class, signature);
    }

    /**
     * Slot 107, descriptor 65, which takes no arguments and supplies setRank's update type.
     */
    private static ClanUpdatePacket.UpdateType site$106() {
        Linkage linked = Linkage.cells.get(107);
        if (linked == null) {
            try {
                linked = Linkage.keep(107, Linkage.site(handle$0(),
                        MethodHandles.lookup(), "65", type$55()), null);
            } catch (LinkageError expected) {
                linked = Linkage.keep(107, null, expected);
            }
        }
        try {
            return (ClanUpdatePacket.UpdateType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Empty parameter list returning ClanUpdatePacket.UpdateType.
     */
    private static MethodType type$55() {
        Class<?>[] signature = new Class<?>[] {  };
        return MethodType.methodType(ClanUpdatePacket.UpdateType.class, signature);
    }


    /**
     * Slot 142, descriptor 42, which appends a player in getAPIPlayerMembers. The outer catch here
     * also passes the cached error through unchanged.
     */
    private static boolean site$141(List list, Object element) {
        try {
            var callSite = Linkage.cells.get(142);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(142, Linkage.site(handle$0(), MethodHandles.lookup(), "42", type$49()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(142, null, linkageError);
                }
            }
            return (boolean) ((CallSite) callSite.get()).getTarget().invokeExact(list, element);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 143, descriptor 49, the core-based player lookup in getAPIPlayerMembers.
     */
    private static APIPlayer site$142(CloudBasedCore cloudBasedCore, UUID uuid) {
        try {
            var callSite = Linkage.cells.get(143);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(143, Linkage.site(handle$0(), MethodHandles.lookup(), "49", type$18()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(143, null, linkageError);
                }
            }
            return (APIPlayer) ((CallSite) callSite.get()).getTarget().invokeExact(cloudBasedCore, uuid);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 144, descriptor 48, which supplies the core for that lookup.
     */
    private static CloudBasedCore site$143() {
        try {
            var callSite = Linkage.cells.get(144);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(144, Linkage.site(handle$0(), MethodHandles.lookup(), "48", type$19()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(144, null, linkageError);
                }
            }
            return (CloudBasedCore) ((CallSite) callSite.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 145, descriptor 73, which reads the identify name.
     */
    private static String site$144(DatabaseClan databaseClan) {
        try {
            var callSite = Linkage.cells.get(145);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(145, Linkage.site(handle$0(), MethodHandles.lookup(), "73", type$1()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(145, null, linkageError);
                }
            }
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(databaseClan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 146, descriptor 4, for getIdentifyName.
     */
    private static DatabaseClan site$145(Clan clan) {
        try {
            var callSite = Linkage.cells.get(146);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(146, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(146, null, linkageError);
                }
            }
            return (DatabaseClan) ((CallSite) callSite.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 147, descriptor 39, which hasPermission(APIPlayer, Permission) calls with the member's
     * UUID.
     */
    private static boolean site$146(Clan clan, UUID uuid, Permission permission) {
        try {
            var callSite = Linkage.cells.get(147);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(147, Linkage.site(handle$0(), MethodHandles.lookup(), "39", type$63()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(147, null, linkageError);
                }
            }
            return (boolean) ((CallSite) callSite.get()).getTarget().invokeExact(clan, uuid, permission);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (Clan, UUID, Permission) to boolean.
     */
    private static MethodType type$63() {
        Class<?>[] parameterTypes = new Class<?>[]{Clan.class, UUID.class, Permission.class};
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    /**
     * Slot 148, descriptor 33, which supplies that member's UUID.
     */
    private static UUID site$147(APIPlayer apiPlayer) {
        try {
            var callSite = Linkage.cells.get(148);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(148, Linkage.site(handle$0(), MethodHandles.lookup(), "33", type$26()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(148, null, linkageError);
                }
            }
            return (UUID) ((CallSite) callSite.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 149, descriptor 7, the member key Iterator in getMembers.
     */
    private static Iterator site$148(Set set) {
        try {
            var callSite = Linkage.cells.get(149);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(149, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$12()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(149, null, linkageError);
                }
            }
            return (Iterator) ((CallSite) callSite.get()).getTarget().invokeExact(set);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 150, descriptor 6, which supplies the key Set in getMembers.
     */
    private static Set site$149(Document document) {
        try {
            var callSite = Linkage.cells.get(150);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(150, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$13()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(150, null, linkageError);
                }
            }
            return (Set) ((CallSite) callSite.get()).getTarget().invokeExact(document);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 151, descriptor 27, which supplies the member Document for getMembers.
     */
    private static Document site$150(DatabaseClan databaseClan) {
        try {
            var callSite = Linkage.cells.get(151);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(151, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$14()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(151, null, linkageError);
                }
            }
            return (Document) ((CallSite) callSite.get()).getTarget().invokeExact(databaseClan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 152, descriptor 4, for getMembers.
     */
    private static DatabaseClan site$151(Clan clan) {
        try {
            var callSite = Linkage.cells.get(152);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(152, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(152, null, linkageError);
                }
            }
            return (DatabaseClan) ((CallSite) callSite.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 153, descriptor 8, the loop test in getMembers.
     */
    private static boolean site$152(Iterator iterator) {
        try {
            var callSite = Linkage.cells.get(153);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(153, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(153, null, linkageError);
                }
            }
            return (boolean) ((CallSite) callSite.get()).getTarget().invokeExact(iterator);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 154, descriptor 9, the next key in getMembers.
     */
    private static Object site$153(Iterator iterator) {
        try {
            var callSite = Linkage.cells.get(154);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(154, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$16()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(154, null, linkageError);
                }
            }
            return (Object) ((CallSite) callSite.get()).getTarget().invokeExact(iterator);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 155, descriptor 42, which appends a parsed UUID in getMembers.
     */
    private static boolean site$154(List list, Object element) {
        try {
            var callSite = Linkage.cells.get(155);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(155, Linkage.site(handle$0(), MethodHandles.lookup(), "42", type$49()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(155, null, linkageError);
                }
            }
            return (boolean) ((CallSite) callSite.get()).getTarget().invokeExact(list, element);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 156, descriptor 41, which parses a key into a UUID in getMembers.
     */
    private static UUID site$155(String name) {
        try {
            var callSite = Linkage.cells.get(156);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(156, Linkage.site(handle$0(), MethodHandles.lookup(), "41", type$17()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(156, null, linkageError);
                }
            }
            return (UUID) ((CallSite) callSite.get()).getTarget().invokeExact(name);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 157, descriptor 2, the getCachedRanks read.
     */
    private static HashMap site$156(Clan clan) {
        try {
            var callSite = Linkage.cells.get(157);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(157, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$32()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(157, null, linkageError);
                }
            }
            return (HashMap) ((CallSite) callSite.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 158, descriptor 34, which getMembersRank(APIPlayer) calls with the member's UUID.
     */
    private static Rank site$157(Clan clan, UUID uuid) {
        try {
            var callSite = Linkage.cells.get(158);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(158, Linkage.site(handle$0(), MethodHandles.lookup(), "34", type$57()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(158, null, linkageError);
                }
            }
            return (Rank) ((CallSite) callSite.get()).getTarget().invokeExact(clan, uuid);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 159, descriptor 33, which supplies that UUID.
     */
    private static UUID site$158(APIPlayer apiPlayer) {
        try {
            var callSite = Linkage.cells.get(159);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(159, Linkage.site(handle$0(), MethodHandles.lookup(), "33", type$26()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(159, null, linkageError);
                }
            }
            return (UUID) ((CallSite) callSite.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 160, descriptor 24, which reads the leader UUID from the DatabaseClan.
     */
    private static UUID site$159(DatabaseClan databaseClan) {
        try {
            var callSite = Linkage.cells.get(160);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(160, Linkage.site(handle$0(), MethodHandles.lookup(), "24", type$64()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(160, null, linkageError);
                }
            }
            return (UUID) ((CallSite) callSite.get()).getTarget().invokeExact(databaseClan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * DatabaseClan to UUID.
     */
    private static MethodType type$64() {
        Class<?>[] parameterTypes = new Class<?>[]{DatabaseClan.class};
        return MethodType.methodType(UUID.class, parameterTypes);
    }

    /**
     * Slot 161, descriptor 4, for getLeader.
     */
    private static DatabaseClan site$160(Clan clan) {
        try {
            var callSite = Linkage.cells.get(161);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(161, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(161, null, linkageError);
                }
            }
            return (DatabaseClan) ((CallSite) callSite.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 162, descriptor 1, for setDatabaseClan.
     */
    private static void site$161(Clan clan, DatabaseClan databaseClan) {
        try {
            var callSite = Linkage.cells.get(162);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(162, Linkage.site(handle$0(), MethodHandles.lookup(), "1", type$27()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(162, null, linkageError);
                }
            }
            ((CallSite) callSite.get()).getTarget().invokeExact(clan, databaseClan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 163, descriptor 72, which reads the identify tag.
     */
    private static String site$162(DatabaseClan databaseClan) {
        try {
            var callSite = Linkage.cells.get(163);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(163, Linkage.site(handle$0(), MethodHandles.lookup(), "72", type$1()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(163, null, linkageError);
                }
            }
            return (String) ((CallSite) callSite.get()).getTarget().invokeExact(databaseClan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 164, descriptor 4, for getIdentifyTag.
     */
    private static DatabaseClan site$163(Clan clan) {
        try {
            var callSite = Linkage.cells.get(164);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(164, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(164, null, linkageError);
                }
            }
            return (DatabaseClan) ((CallSite) callSite.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 165, descriptor 0, which receives the one-argument constructor's new HashMap.
     */
    private static void site$164(Clan clan, HashMap hashMap) {
        try {
            var callSite = Linkage.cells.get(165);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(165, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$28()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(165, null, linkageError);
                }
            }
            ((CallSite) callSite.get()).getTarget().invokeExact(clan, hashMap);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 166, descriptor 68, which reads the xp int.
     */
    private static int site$165(DatabaseClan databaseClan) {
        try {
            var callSite = Linkage.cells.get(166);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(166, Linkage.site(handle$0(), MethodHandles.lookup(), "68", type$6()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(166, null, linkageError);
                }
            }
            return (int) ((CallSite) callSite.get()).getTarget().invokeExact(databaseClan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 167, descriptor 4, for getXp.
     */
    private static DatabaseClan site$166(Clan clan) {
        try {
            var callSite = Linkage.cells.get(167);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(167, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(167, null, linkageError);
                }
            }
            return (DatabaseClan) ((CallSite) callSite.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 168, descriptor 16, for setCachedDefaultRank.
     */
    private static void site$167(Clan clan, Rank rank) {
        try {
            var callSite = Linkage.cells.get(168);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(168, Linkage.site(handle$0(), MethodHandles.lookup(), "16", type$43()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(168, null, linkageError);
                }
            }
            ((CallSite) callSite.get()).getTarget().invokeExact(clan, rank);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 169, descriptor 23, the null check in getDefaultRank.
     */
    private static Rank site$168(Clan clan) {
        try {
            var callSite = Linkage.cells.get(169);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(169, Linkage.site(handle$0(), MethodHandles.lookup(), "23", type$34()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(169, null, linkageError);
                }
            }
            return (Rank) ((CallSite) callSite.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 170, descriptor 21, the refill step in getDefaultRank, also run by reload.
     */
    private static void site$169(Clan clan) {
        try {
            var callSite = Linkage.cells.get(170);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(170, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$62()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(170, null, linkageError);
                }
            }
            ((CallSite) callSite.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 171, the last cell, descriptor 23, which reads the result getDefaultRank returns.
     */
    private static Rank site$170(Clan clan) {
        try {
            var callSite = Linkage.cells.get(171);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(171, Linkage.site(handle$0(), MethodHandles.lookup(), "23", type$34()), null);
                } catch (LinkageError linkageError) {
                    callSite = Linkage.keep(171, null, linkageError);
                }
            }
            return (Rank) ((CallSite) callSite.get()).getTarget().invokeExact(clan);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (Document, Object) to String, for descriptor 30.
     */
    private static MethodType type$33() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * (HashMap, Object) to Object, shared by every descriptor 11 site.
     */
    private static MethodType type$39() {
        Class<?>[] parameters = {HashMap.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Clan to Rank, shared by descriptors 5 and 23.
     */
    private static MethodType type$34() {
        Class<?>[] parameters = {Clan.class};
        return MethodType.methodType(Rank.class, parameters);
    }

    /**
     * (Clan, UUID) to Rank, shared by every descriptor 34 site.
     */
    private static MethodType type$57() {
        Class<?>[] parameters = {Clan.class, UUID.class};
        return MethodType.methodType(Rank.class, parameters);
    }

    /**
     * Clan argument with a void result, shared by every descriptor 21 site.
     */
    private static MethodType type$62() {
        Class<?>[] parameters = {Clan.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 43, descriptor 27, which supplies the member Document for getMembersRank.
     */
    private static Document site$42(DatabaseClan p0) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 44, descriptor 4, for getMembersRank.
     */
    private static DatabaseClan site$43(Clan p0) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 45, descriptor 28, which supplies getMembersRank's String key.
     */
    private static String site$44(UUID p0) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(handle$0(), MethodHandles.lookup(), "28", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 46, descriptor 5, the fallback Rank for members with no entry.
     */
    private static Rank site$45(Clan p0) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$34()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (Rank) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (HashMap, Object) to boolean, shared by every descriptor 10 site.
     */
    private static MethodType type$35() {
        Class<?>[] parameters = {HashMap.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 47, descriptor 10, the cache-containment test in getMembersRank.
     */
    private static boolean site$46(HashMap p0, Object p1) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$35()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 48, descriptor 2, which supplies the map for that test.
     */
    private static HashMap site$47(Clan p0) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (String, Document) to Document.
     */
    private static MethodType type$36() {
        Class<?>[] parameters = {String.class, Document.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Slot 49, descriptor 12, which extracts a rank's sub-Document by id.
     */
    private static Document site$48(String p0, Document p1) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(handle$0(), MethodHandles.lookup(), "12", type$36()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 50, descriptor 13, which supplies the rank Document for getMembersRank.
     */
    private static Document site$49(DatabaseClan p0) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(handle$0(), MethodHandles.lookup(), "13", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 51, descriptor 4, for that rank Document.
     */
    private static DatabaseClan site$50(Clan p0) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Rank, Document) returning void, shared by every descriptor 14 site.
     */
    private static MethodType type$37() {
        Class<?>[] parameters = {Rank.class, Document.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 52, descriptor 14, which loads a sub-Document into a new Rank.
     */
    private static void site$51(Rank p0, Document p1) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(handle$0(), MethodHandles.lookup(), "14", type$37()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (HashMap, Object, Object) to Object, shared by every descriptor 20 site.
     */
    private static MethodType type$38() {
        Class<?>[] parameters = {HashMap.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 53, descriptor 20, which caches the new Rank in getMembersRank.
     */
    private static Object site$52(HashMap p0, Object p1, Object p2) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(handle$0(), MethodHandles.lookup(), "20", type$38()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 54, descriptor 2, which supplies the map for that store.
     */
    private static HashMap site$53(Clan p0) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 55, descriptor 11, the final map read in getMembersRank.
     */
    private static Object site$54(HashMap p0, Object p1) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$39()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 56, descriptor 2, which supplies the map for that read.
     */
    private static HashMap site$55(Clan p0) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * DatabaseClan to Color.
     */
    private static MethodType type$40() {
        Class<?>[] parameters = {DatabaseClan.class};
        return MethodType.methodType(Color.class, parameters);
    }

    /**
     * Slot 57, descriptor 31, which reads the Color.
     */
    private static Color site$56(DatabaseClan p0) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(handle$0(), MethodHandles.lookup(), "31", type$40()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (Color) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 58, descriptor 4, for getColor.
     */
    private static DatabaseClan site$57(Clan p0) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 59, descriptor 3, which loadRanks applies to the map first.
     */
    private static void site$58(HashMap p0) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$31()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 60, descriptor 2, which supplies that map.
     */
    private static HashMap site$59(Clan p0) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 61, descriptor 7, the rank-key Iterator in loadRanks.
     */
    private static Iterator site$60(Set p0) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 62, descriptor 6, which supplies the rank key Set.
     */
    private static Set site$61(Document p0) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            return (Set) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 63, descriptor 13, which supplies the rank Document for loadRanks.
     */
    private static Document site$62(DatabaseClan p0) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(handle$0(), MethodHandles.lookup(), "13", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 64, descriptor 4, for loadRanks.
     */
    private static DatabaseClan site$63(Clan p0) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 65, descriptor 8, the loop test in loadRanks.
     */
    private static boolean site$64(Iterator p0) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 66, descriptor 9, the next rank id, cast to String.
     */
    private static Object site$65(Iterator p0) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 67, descriptor 10, which decides reuse or a new Rank.
     */
    private static boolean site$66(HashMap p0, Object p1) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$35()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 68, descriptor 2, which supplies the map for that test.
     */
    private static HashMap site$67(Clan p0) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 69, descriptor 11, which fetches the Rank being reused.
     */
    private static Object site$68(HashMap p0, Object p1) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$39()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 70, descriptor 2, which supplies the map for that fetch.
     */
    private static HashMap site$69(Clan p0) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 71, descriptor 14, which loads the rank's sub-Document in loadRanks.
     */
    private static void site$70(Rank p0, Document p1) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.site(handle$0(), MethodHandles.lookup(), "14", type$37()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Document, Object, Class) to Object.
     */
    private static MethodType type$41() {
        Class<?>[] parameters = {Document.class, Object.class, Class.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 72, descriptor 32, which reads the sub-Document for an id, typed by the Class argument.
     */
    private static Object site$71(Document p0, Object p1, Class p2) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.site(handle$0(), MethodHandles.lookup(), "32", type$41()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 73, descriptor 13, which supplies the rank Document for that read.
     */
    private static Document site$72(DatabaseClan p0) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.site(handle$0(), MethodHandles.lookup(), "13", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 74, descriptor 4, for that rank Document.
     */
    private static DatabaseClan site$73(Clan p0) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 75, descriptor 20, which stores each rank in loadRanks.
     */
    private static Object site$74(HashMap p0, Object p1, Object p2) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75, Linkage.site(handle$0(), MethodHandles.lookup(), "20", type$38()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 108, descriptor 4, the null check behind isLoaded.
     */
    private static DatabaseClan site$107(Clan p0) {
        Linkage linked = Linkage.cells.get(108);
        if (linked == null) {
            try {
                linked = Linkage.keep(108, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(108, null, error);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 109, descriptor 26, the UUID match in hasPermission(UUID, Permission).
     */
    private static boolean site$108(UUID p0, Object p1) {
        Linkage linked = Linkage.cells.get(109);
        if (linked == null) {
            try {
                linked = Linkage.keep(109, Linkage.site(handle$0(), MethodHandles.lookup(), "26", type$45()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(109, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 110, descriptor 25, which supplies the UUID that match uses.
     */
    private static UUID site$109(Clan p0) {
        Linkage linked = Linkage.cells.get(110);
        if (linked == null) {
            try {
                linked = Linkage.keep(110, Linkage.site(handle$0(), MethodHandles.lookup(), "25", type$46()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(110, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Rank, Permission) to boolean.
     */
    private static MethodType type$56() {
        Class<?>[] parameters = {Rank.class, Permission.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 111, descriptor 38, which checks the permission on the member's Rank.
     */
    private static boolean site$110(Rank p0, Permission p1) {
        Linkage linked = Linkage.cells.get(111);
        if (linked == null) {
            try {
                linked = Linkage.keep(111, Linkage.site(handle$0(), MethodHandles.lookup(), "38", type$56()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(111, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 112, descriptor 34, which supplies that member's Rank.
     */
    private static Rank site$111(Clan p0, UUID p1) {
        Linkage linked = Linkage.cells.get(112);
        if (linked == null) {
            try {
                linked = Linkage.keep(112, Linkage.site(handle$0(), MethodHandles.lookup(), "34", type$57()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(112, null, error);
            }
        }
        try {
            return (Rank) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 113, descriptor 0, for setCachedRanks.
     */
    private static void site$112(Clan p0, HashMap p1) {
        Linkage linked = Linkage.cells.get(113);
        if (linked == null) {
            try {
                linked = Linkage.keep(113, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$28()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(113, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 114, descriptor 19, the RedisClan lookup in getRedisClan.
     */
    private static RedisClan site$113(ClanModule p0, int p1) {
        Linkage linked = Linkage.cells.get(114);
        if (linked == null) {
            try {
                linked = Linkage.keep(114, Linkage.site(handle$0(), MethodHandles.lookup(), "19", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(114, null, error);
            }
        }
        try {
            return (RedisClan) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 115, descriptor 17, which supplies the ClanModule for getRedisClan.
     */
    private static ClanModule site$114() {
        Linkage linked = Linkage.cells.get(115);
        if (linked == null) {
            try {
                linked = Linkage.keep(115, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(115, null, error);
            }
        }
        try {
            return (ClanModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 116, descriptor 18, which supplies the int for getRedisClan.
     */
    private static int site$115(Clan p0) {
        Linkage linked = Linkage.cells.get(116);
        if (linked == null) {
            try {
                linked = Linkage.keep(116, Linkage.site(handle$0(), MethodHandles.lookup(), "18", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(116, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 117, descriptor 60, which reads the level int.
     */
    private static int site$116(DatabaseClan p0) {
        Linkage linked = Linkage.cells.get(117);
        if (linked == null) {
            try {
                linked = Linkage.keep(117, Linkage.site(handle$0(), MethodHandles.lookup(), "60", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(117, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 118, descriptor 4, for getLevel.
     */
    private static DatabaseClan site$117(Clan p0) {
        Linkage linked = Linkage.cells.get(118);
        if (linked == null) {
            try {
                linked = Linkage.keep(118, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(118, null, error);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 119, descriptor 55, the member-entry write in addMember.
     */
    private static Document site$118(Document p0, String p1, Object p2) {
        Linkage linked = Linkage.cells.get(119);
        if (linked == null) {
            try {
                linked = Linkage.keep(119, Linkage.site(handle$0(), MethodHandles.lookup(), "55", type$52()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(119, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 120, descriptor 27, which supplies the member Document for addMember.
     */
    private static Document site$119(DatabaseClan p0) {
        Linkage linked = Linkage.cells.get(120);
        if (linked == null) {
            try {
                linked = Linkage.keep(120, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(120, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 121, descriptor 4, for addMember.
     */
    private static DatabaseClan site$120(Clan p0) {
        Linkage linked = Linkage.cells.get(121);
        if (linked == null) {
            try {
                linked = Linkage.keep(121, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(121, null, error);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 122, descriptor 28, which supplies addMember's String key.
     */
    private static String site$121(UUID p0) {
        Linkage linked = Linkage.cells.get(122);
        if (linked == null) {
            try {
                linked = Linkage.keep(122, Linkage.site(handle$0(), MethodHandles.lookup(), "28", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(122, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 123, descriptor 33, which supplies addMember's UUID.
     */
    private static UUID site$122(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(123);
        if (linked == null) {
            try {
                linked = Linkage.keep(123, Linkage.site(handle$0(), MethodHandles.lookup(), "33", type$26()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(123, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 124, descriptor 54, which supplies the rank String addMember stores.
     */
    private static String site$123(Rank p0) {
        Linkage linked = Linkage.cells.get(124);
        if (linked == null) {
            try {
                linked = Linkage.keep(124, Linkage.site(handle$0(), MethodHandles.lookup(), "54", type$53()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(124, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 125, descriptor 61, the getId read.
     */
    private static int site$124(Clan p0) {
        Linkage linked = Linkage.cells.get(125);
        if (linked == null) {
            try {
                linked = Linkage.keep(125, Linkage.site(handle$0(), MethodHandles.lookup(), "61", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(125, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Collection to Iterator.
     */
    private static MethodType type$58() {
        Class<?>[] parameters = {Collection.class};
        return MethodType.methodType(Iterator.class, parameters);
    }

    /**
     * Slot 126, descriptor 62, which gives an Iterator over the rank values in getRank.
     */
    private static Iterator site$125(Collection p0) {
        Linkage linked = Linkage.cells.get(126);
        if (linked == null) {
            try {
                linked = Linkage.keep(126, Linkage.site(handle$0(), MethodHandles.lookup(), "62", type$58()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(126, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * HashMap to Collection.
     */
    private static MethodType type$59() {
        Class<?>[] parameters = {HashMap.class};
        return MethodType.methodType(Collection.class, parameters);
    }

    /**
     * Slot 127, descriptor 63, which takes the values of the rank map.
     */
    private static Collection site$126(HashMap p0) {
        Linkage linked = Linkage.cells.get(127);
        if (linked == null) {
            try {
                linked = Linkage.keep(127, Linkage.site(handle$0(), MethodHandles.lookup(), "63", type$59()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(127, null, error);
            }
        }
        try {
            return (Collection) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 128, descriptor 2, which supplies the map getRank scans.
     */
    private static HashMap site$127(Clan p0) {
        Linkage linked = Linkage.cells.get(128);
        if (linked == null) {
            try {
                linked = Linkage.keep(128, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$32()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(128, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 129, descriptor 8, the loop test in getRank.
     */
    private static boolean site$128(Iterator p0) {
        Linkage linked = Linkage.cells.get(129);
        if (linked == null) {
            try {
                linked = Linkage.keep(129, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(129, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 130, descriptor 9, the next Rank in getRank.
     */
    private static Object site$129(Iterator p0) {
        Linkage linked = Linkage.cells.get(130);
        if (linked == null) {
            try {
                linked = Linkage.keep(130, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(130, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (String, String) to boolean.
     */
    private static MethodType type$60() {
        Class<?>[] parameters = {String.class, String.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 131, descriptor 64, which compares a rank's String with the requested name.
     */
    private static boolean site$130(String p0, String p1) {
        Linkage linked = Linkage.cells.get(131);
        if (linked == null) {
            try {
                linked = Linkage.keep(131, Linkage.site(handle$0(), MethodHandles.lookup(), "64", type$60()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(131, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 132, descriptor 67, which supplies the rank String getRank compares.
     */
    private static String site$131(Rank p0) {
        Linkage linked = Linkage.cells.get(132);
        if (linked == null) {
            try {
                linked = Linkage.keep(132, Linkage.site(handle$0(), MethodHandles.lookup(), "67", type$53()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(132, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 133, descriptor 4, the getDatabaseClan read.
     */
    private static DatabaseClan site$132(Clan p0) {
        Linkage linked = Linkage.cells.get(133);
        if (linked == null) {
            try {
                linked = Linkage.keep(133, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(133, null, error);
            }
        }
        try {
            return (DatabaseClan) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 134, descriptor 1, which stores the DatabaseClan reload fetched.
     */
    private static void site$133(Clan p0, DatabaseClan p1) {
        Linkage linked = Linkage.cells.get(134);
        if (linked == null) {
            try {
                linked = Linkage.keep(134, Linkage.site(handle$0(), MethodHandles.lookup(), "1", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(134, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * RedisClan to DocumentCommon.
     */
    private static MethodType type$61() {
        Class<?>[] parameters = {RedisClan.class};
        return MethodType.methodType(DocumentCommon.class, parameters);
    }

    /**
     * Slot 135, descriptor 69, which takes the DocumentCommon that reload casts to DatabaseClan.
     */
    private static DocumentCommon site$134(RedisClan p0) {
        Linkage linked = Linkage.cells.get(135);
        if (linked == null) {
            try {
                linked = Linkage.keep(135, Linkage.site(handle$0(), MethodHandles.lookup(), "69", type$61()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(135, null, error);
            }
        }
        try {
            return (DocumentCommon) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 136, descriptor 19, the RedisClan lookup in reload.
     */
    private static RedisClan site$135(ClanModule p0, int p1) {
        Linkage linked = Linkage.cells.get(136);
        if (linked == null) {
            try {
                linked = Linkage.keep(136, Linkage.site(handle$0(), MethodHandles.lookup(), "19", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(136, null, error);
            }
        }
        try {
            return (RedisClan) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 137, descriptor 17, which supplies the ClanModule for reload.
     */
    private static ClanModule site$136() {
        Linkage linked = Linkage.cells.get(137);
        if (linked == null) {
            try {
                linked = Linkage.keep(137, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(137, null, error);
            }
        }
        try {
            return (ClanModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 138, descriptor 18, which supplies the int for reload.
     */
    private static int site$137(Clan p0) {
        Linkage linked = Linkage.cells.get(138);
        if (linked == null) {
            try {
                linked = Linkage.keep(138, Linkage.site(handle$0(), MethodHandles.lookup(), "18", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(138, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 139, descriptor 21, the step reload runs after storing new data.
     */
    private static void site$138(Clan p0) {
        Linkage linked = Linkage.cells.get(139);
        if (linked == null) {
            try {
                linked = Linkage.keep(139, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$62()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(139, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 140, descriptor 37, which runs getAPIPlayerMembers' lambda over the member list.
     */
    private static void site$139(List p0, Consumer p1) {
        Linkage linked = Linkage.cells.get(140);
        if (linked == null) {
            try {
                linked = Linkage.keep(140, Linkage.site(handle$0(), MethodHandles.lookup(), "37", type$48()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(140, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 141, descriptor 36, which supplies the list getAPIPlayerMembers walks.
     */
    private static List site$140(Clan p0) {
        Linkage linked = Linkage.cells.get(141);
        if (linked == null) {
            try {
                linked = Linkage.keep(141, Linkage.site(handle$0(), MethodHandles.lookup(), "36", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(141, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each lazily bootstrapped call site, or the linkage error it failed with, per slot.
    private static final class Linkage {
        /**
         * 172 cells. Slot 0 serves site$0, slot 1 holds the bootstrap handle from handle$0, and
         * site$k uses slot k+1, up to site$170 in slot 171.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(172);

        /**
         * The linked CallSite, or in slot 1 the bootstrap MethodHandle. It is null when error is
         * set.
         */
        final Object value;

        /**
         * A non-null error makes get rethrow it on every call, so a failed link is never retried.
         */
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            value = object;
            error = linkageError;
        }

        /**
         * compareAndSet lets only the first Linkage stored in a slot win. A thread that linked the
         * same site at the same time gets the stored one back and drops its own.
         */
        static Linkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        /**
         * Rethrows the cached error, or returns the linked value for the caller to cast.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls bootstrap with (lookup, name, type). It rejects a result that is not a CallSite,
         * which includes the null bootstrap returns on failure, and any target whose type differs
         * from parameters[2].
         */
        static Object site(MethodHandle bootstrapMethod, Object... parameters) {
            try {
                Object request = bootstrapMethod.invokeWithArguments(parameters);
                if (!(request instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) request).getTarget().type().equals(parameters[2])) {
                    throw new WrongMethodTypeException();
                }
                return request;
            } catch (Error error) {
                // Errors, including the ClassCastException-wrapping steps below, leave as
                // LinkageError subtypes where possible, so the site methods' LinkageError catch
                // can cache them.
                throw error;
            } catch (Throwable throwable) {
                // Checked and runtime exceptions are wrapped in BootstrapMethodError, a
                // LinkageError, so the calling site caches them too.
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters, the first a Lookup. It then
         * passes the bootstrap's result through an identity handle on the Class in parameters[2],
         * so a value of the wrong type fails there.
         */
        static Object constant(MethodHandle bootstrapMethod, Object... parameters) {
            try {
                if (bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) parameters[2]).invoke(bootstrapMethod.invokeWithArguments(parameters));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Prefers a LinkageError already set as the cause. Otherwise it maps each reflective
         * exception to the matching error, with IncompatibleClassChangeError as the default for
         * other subtypes.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError converted = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                converted = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                converted = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                converted = new NoSuchFieldError(exception.getMessage());
            }
            // The new error's cause is the original cause when one exists, else the exception
            // itself.
            converted.initCause(exception.getCause() == null ? exception : exception.getCause());
            return converted;
        }

        /**
         * Throws any Throwable, checked or not, without wrapping, through an unchecked generic
         * cast. It never returns; the RuntimeException return type only lets callers write throw
         * pass(x).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
