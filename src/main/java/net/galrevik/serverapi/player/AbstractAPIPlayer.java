/*
 * Implements IAPIPlayer by forwarding its calls, through lazily linked method-handle call sites,
 * to an APIPlayer created for the player's UUID when the object is built. Class initialization
 * runs in three steps. It fills an int table, then decodes Base64 payloads into a string table
 * using DES, a cipher keyed by a full digest, or a cycling XOR, then copies those strings into
 * linkNames. The bootstrap method splits each linkNames entry into class, member and descriptor to
 * find a method or field handle. Each private static helper owns one slot of Linkage.cells: on
 * first use it links a ConstantCallSite through that bootstrap, stores the site or the linkage
 * error, and calls the site's target with invokeExact. Every public method except getUniqueId
 * makes two such calls, one to get the APIPlayer for this object and one to run the operation on
 * it.
 */
package net.galrevik.serverapi.player;

import eu.thesimplecloud.api.player.ICloudPlayer;
import eu.thesimplecloud.api.player.IOfflineCloudPlayer;
import eu.thesimplecloud.api.player.text.CloudText;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.module.permission.group.IPermissionGroup;
import eu.thesimplecloud.module.permission.player.IPermissionPlayer;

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
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.statistics.Statistics;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.friend.model.Friends;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.enums.VerificationType;
import net.galrevik.serverapi.language.Language;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;
import net.galrevik.serverapi.utils.common.VerificationObject;
import net.galrevik.serverapi.utils.common.delayed.DelayedActionTask;
import net.galrevik.serverapi.utils.common.settings.ServerSettingsObject;

public class AbstractAPIPlayer implements IAPIPlayer {

    /**
     * Lookup specs read by lIIIlllIlIIlI, indexed by the call-site name parsed as a decimal int;
     * each entry is one decoded string copied in by initLinkNames and later split into its parts.
     */
    private static String[] linkNames;
    /**
     * Set once from the constructor argument; its type matches the UUID.class entry of
     * classConstants. getUniqueId does not return this field directly but asks the site in cell
     * 23.
     */
    public final UUID uniqueId;
    /**
     * The per-player APIPlayer that createHandle builds from the core object and the UUID, fixed
     * after construction. The public methods do not read it directly; each one obtains an
     * APIPlayer through its own handleFor* site.
     */
    public final APIPlayer handle;
    /**
     * Small integers used as array sizes, indices, part positions, key lengths and cipher mode.
     * Every other initializer and both cipher decoders read it, so it must be filled first.
     */
    private static int[] intConstants;
    /**
     * Field types for getter and setter links: the bootstrap parses a spec part as an int and uses
     * it to pick an entry here. Holds UUID.class and APIPlayer.class.
     */
    private static Class[] classConstants;
    /**
     * Decoded strings, filled once in the static block. The slot at intConstants[0] is the
     * separator the bootstrap splits specs on, and the slots at intConstants[1] through
     * intConstants[55] are copied into linkNames. A slot holds null if its cipher decode failed.
     */
    private static String[] encodedStrings;

    static {
        // The order is required. initEncodedStrings and the decoders read intConstants for sizes,
        // key lengths and mode, and initLinkNames copies from encodedStrings, so running these out
        // of order would dereference a null array and fail class initialization.
        initIntConstants();
        initEncodedStrings();
        initLinkNames();
    }

    /**
     * The JVM builds the static tables before any constructor runs. Cells 49 and 48 link on the
     * first construction, so a linkage failure surfaces here and is thrown again from the cache on
     * every later construction.
     */
    public AbstractAPIPlayer(UUID uniqueId) {
        this.uniqueId = uniqueId;
        // cloudCore() is evaluated first, then createHandle receives the core and the UUID.
        // Whatever either linked target throws reaches the caller unchanged, because Linkage.pass
        // rethrows it as is.
        this.handle = createHandle(cloudCore(), uniqueId);
    }

    /**
     * Fills encodedStrings slot by slot, each with a fixed decoder. The slots are not written in
     * ascending order, but every index from intConstants[0] to intConstants[55] is written exactly
     * once.
     */
    private static void initEncodedStrings() {
        // The size comes from intConstants[56], which serves only as this length.
        AbstractAPIPlayer.encodedStrings = new String[AbstractAPIPlayer.intConstants[56]];
        // The DES and digest-keyed decoders return null on failure instead of throwing, so a bad
        // payload leaves a null slot that only shows up when the bootstrap reads that entry. The
        // XOR decoder has no catch, so its failure aborts class initialization.
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[0]] = decryptDes("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[1]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[3]] = decryptDes("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[2]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[4]] = decryptDes("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[5]] = decryptDes("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[12]] = decryptDes("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[13]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[14]] = decryptFullDigest("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[16]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[18]] = decryptFullDigest("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[19]] = decryptFullDigest("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[20]] = decryptFullDigest("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[21]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[15]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[11]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[25]] = decryptFullDigest("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[26]] = decryptFullDigest("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[28]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[9]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[22]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[31]] = decryptFullDigest("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[32]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[34]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[17]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[35]] = decryptFullDigest("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[37]] = decryptDes("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[33]] = decryptDes("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[39]] = decryptDes("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[40]] = decryptDes("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[36]] = decryptDes("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[42]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[44]] = decryptDes("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[24]] = decryptFullDigest("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[45]] = decryptFullDigest("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[47]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[7]] = decryptFullDigest("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[46]] = decryptFullDigest("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[48]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[8]] = decryptDes("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[50]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[30]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[52]] = decryptDes("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[43]] = decryptFullDigest("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[27]] = decryptDes("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[54]] = decryptFullDigest("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[51]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[53]] = decryptFullDigest("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[55]] = decryptDes("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[29]] = decryptFullDigest("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[41]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[38]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[10]] = decryptDes("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[49]] = decryptXor("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[23]] = decryptDes("", "");
        AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[6]] = decryptFullDigest("", "");
    }

    /**
     * Builds the 57-entry int table from literals and string lengths only. Nothing depends on
     * input, so each index resolves to the same value on every run, and the other tables rely on
     * that.
     */
    private static void initIntConstants() {
        AbstractAPIPlayer.intConstants = new int[57];
        AbstractAPIPlayer.intConstants[0] = (0xb ^ 0x38 ^ (0x2b ^ 0x4c)) & (35 + 137 - 156 + 130 ^ 193 + 70 - 144 + 79 ^ -" ".length());
        // Entries 1, 3 and 2 are the lengths of one, two and three spaces, so they hold 1, 2 and
        // 3. The bootstrap uses these as part positions and as the thresholds that tell methods
        // from getters.
        AbstractAPIPlayer.intConstants[1] = " ".length();
        AbstractAPIPlayer.intConstants[2] = "   ".length();
        AbstractAPIPlayer.intConstants[3] = "  ".length();
        AbstractAPIPlayer.intConstants[4] = 0x58 ^ 0x5c;
        AbstractAPIPlayer.intConstants[5] = 0x11 ^ 7 ^ (0x6f ^ 0x7c);
        AbstractAPIPlayer.intConstants[6] = 0x26 ^ 0x11;
        AbstractAPIPlayer.intConstants[7] = 0xb3 ^ 0x97;
        AbstractAPIPlayer.intConstants[8] = 0x45 ^ 0x62;
        AbstractAPIPlayer.intConstants[9] = 8 + 30 - -90 + 30 ^ 48 + 121 - 68 + 40;
        AbstractAPIPlayer.intConstants[10] = 0xef ^ 0xae ^ (0xd7 ^ 0xa2);
        AbstractAPIPlayer.intConstants[11] = 0x6a ^ 0xd ^ (0x75 ^ 0x1d);
        AbstractAPIPlayer.intConstants[12] = 0x13 ^ 0x15;
        AbstractAPIPlayer.intConstants[13] = 0xde ^ 0xb5 ^ (0xed ^ 0x81);
        AbstractAPIPlayer.intConstants[14] = 0x6a ^ 0x79 ^ (0x82 ^ 0x99);
        AbstractAPIPlayer.intConstants[15] = 0xa5 ^ 0xab;
        AbstractAPIPlayer.intConstants[16] = 0x65 ^ 0x47 ^ (0x8f ^ 0xa4);
        AbstractAPIPlayer.intConstants[17] = 0x28 ^ 0x30;
        AbstractAPIPlayer.intConstants[18] = 0x9f ^ 0x95;
        AbstractAPIPlayer.intConstants[19] = 0x8d ^ 0xa8 ^ (0x81 ^ 0xaf);
        AbstractAPIPlayer.intConstants[20] = 0x38 ^ 0xe ^ (0xb5 ^ 0x8f);
        AbstractAPIPlayer.intConstants[21] = 0xa7 ^ 0xaa;
        AbstractAPIPlayer.intConstants[22] = 0x86 ^ 0x92;
        AbstractAPIPlayer.intConstants[23] = 0x7f ^ 0x49;
        AbstractAPIPlayer.intConstants[24] = 0x55 ^ 0x74;
        AbstractAPIPlayer.intConstants[25] = 17 + 68 - -26 + 68 ^ 13 + 101 - 80 + 129;
        AbstractAPIPlayer.intConstants[26] = 0x3f ^ 0x2e;
        AbstractAPIPlayer.intConstants[27] = 0x2f ^ 0x3d ^ (0x60 ^ 0x5e);
        AbstractAPIPlayer.intConstants[28] = 0x9f ^ 0x8d;
        AbstractAPIPlayer.intConstants[29] = 0x30 ^ 1;
        AbstractAPIPlayer.intConstants[30] = 0xdb ^ 0xbc ^ (0x1a ^ 0x54);
        AbstractAPIPlayer.intConstants[31] = 66 + 78 - 54 + 41 ^ 78 + 110 - 186 + 148;
        AbstractAPIPlayer.intConstants[32] = 0x70 ^ 0x66;
        AbstractAPIPlayer.intConstants[33] = 0x83 ^ 0x98;
        AbstractAPIPlayer.intConstants[34] = 0x9d ^ 0x8a;
        AbstractAPIPlayer.intConstants[35] = 0x2c ^ 0x35;
        AbstractAPIPlayer.intConstants[36] = 0x37 ^ 0x29;
        AbstractAPIPlayer.intConstants[37] = 92 + 0 - 43 + 112 ^ 154 + 11 - 1 + 23;
        AbstractAPIPlayer.intConstants[38] = 0x66 ^ 0x25 ^ (0xf2 ^ 0x82);
        AbstractAPIPlayer.intConstants[39] = 0xba ^ 0xa6;
        AbstractAPIPlayer.intConstants[40] = 30 + 14 - 6 + 153 ^ 109 + 22 - 12 + 43;
        AbstractAPIPlayer.intConstants[41] = 0x1d ^ 0x2f;
        AbstractAPIPlayer.intConstants[42] = 0xa5 ^ 0xba;
        AbstractAPIPlayer.intConstants[43] = 60 + 53 - 58 + 177 ^ 8 + 160 - 7 + 34;
        AbstractAPIPlayer.intConstants[44] = 0x41 ^ 0x30 ^ (0xf4 ^ 0xa5);
        AbstractAPIPlayer.intConstants[45] = 0x32 ^ 0x10;
        AbstractAPIPlayer.intConstants[46] = 0xb ^ 0x2e;
        AbstractAPIPlayer.intConstants[47] = 8 ^ 0x5b ^ (0x4c ^ 0x3c);
        AbstractAPIPlayer.intConstants[48] = 166 + 27 - 114 + 98 ^ 3 + 93 - 27 + 82;
        AbstractAPIPlayer.intConstants[49] = 0x7a ^ 0x74 ^ (0x76 ^ 0x4d);
        AbstractAPIPlayer.intConstants[50] = 0xbe ^ 0x96;
        AbstractAPIPlayer.intConstants[51] = 124 + 119 - 139 + 53 ^ 53 + 76 - 97 + 147;
        AbstractAPIPlayer.intConstants[52] = 0x9f ^ 0xb5;
        AbstractAPIPlayer.intConstants[53] = 0xd1 ^ 0xbd ^ (0x4b ^ 8);
        AbstractAPIPlayer.intConstants[54] = 0x97 ^ 0xba;
        AbstractAPIPlayer.intConstants[55] = 26 + 30 - -70 + 52 ^ 105 + 104 - 128 + 49;
        // Entry 56 sizes encodedStrings, entry 6 sizes linkNames and entry 3 sizes classConstants.
        AbstractAPIPlayer.intConstants[56] = 0x66 ^ 0x5e;
    }

    /**
     * Copies encodedStrings into linkNames under a different index for each entry, then builds
     * classConstants. It reads encodedStrings, so it must run after initEncodedStrings.
     */
    private static void initLinkNames() {
        AbstractAPIPlayer.linkNames = new String[AbstractAPIPlayer.intConstants[6]];
        // The target index comes from one intConstants entry and the source from another. A
        // call-site name n therefore selects linkNames[n], not encodedStrings[n]; when reordering,
        // keep both sides of each line together.
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[7]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[1]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[3]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[3]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[8]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[2]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[9]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[4]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[10]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[5]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[11]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[12]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[4]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[13]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[13]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[14]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[15]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[16]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[17]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[18]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[5]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[19]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[12]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[20]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[20]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[21]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[22]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[15]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[23]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[11]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[24]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[25]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[21]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[26]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[27]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[28]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[29]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[9]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[25]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[22]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[30]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[31]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[31]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[32]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[33]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[34]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[28]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[17]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[19]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[35]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[36]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[37]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[34]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[33]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[38]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[39]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[18]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[40]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[16]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[36]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[41]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[42]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[43]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[44]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[39]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[24]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[40]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[45]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[46]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[47]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[37]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[7]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[1]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[46]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[26]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[48]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[45]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[8]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[49]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[50]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[51]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[30]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[32]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[52]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[42]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[43]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[52]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[27]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[53]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[54]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[2]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[51]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[44]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[53]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[47]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[55]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[35]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[29]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[54]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[41]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[48]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[38]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[55]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[10]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[14]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[49]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[50]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[23]];
        AbstractAPIPlayer.linkNames[AbstractAPIPlayer.intConstants[0]] = AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[6]];
        // Two field types, at indices intConstants[0] and intConstants[1]. The bootstrap's field
        // branch picks one by parsing the spec's part 2 as an int.
        AbstractAPIPlayer.classConstants = new Class[AbstractAPIPlayer.intConstants[3]];
        AbstractAPIPlayer.classConstants[AbstractAPIPlayer.intConstants[0]] = UUID.class;
        AbstractAPIPlayer.classConstants[AbstractAPIPlayer.intConstants[1]] = APIPlayer.class;
    }

    /**
     * Decodes a Base64 DES payload. The key string is hashed with MessageDigest, Arrays.copyOf
     * cuts the digest to intConstants[14] bytes, the cipher runs once with doFinal, and the
     * plaintext bytes are read as UTF-8.
     */
    private static String decryptDes(final String s, final String s2) {
        try {
            // Arrays.copyOf truncates, or pads with zero bytes if the requested length exceeds the
            // digest. The key length is therefore set by intConstants[14], not by the digest
            // algorithm.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(s2.getBytes(StandardCharsets.UTF_8)), AbstractAPIPlayer.intConstants[14]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // intConstants[3] is 2, the value of Cipher.DECRYPT_MODE, so this cipher decrypts.
            des.init(AbstractAPIPlayer.intConstants[3], keySpec);
            // Base64 decoding happens before decryption. Malformed Base64 throws
            // IllegalArgumentException, which the catch below also absorbs.
            return new String(des.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Every failure (unknown algorithm, bad key, bad padding, bad Base64) is printed and
            // turned into a null result, which initEncodedStrings stores without checking.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the payload, reads it as UTF-8 text, and XORs each char with the key char at
     * the running counter modulo the key length, so the key repeats. With a three-char key and a
     * counter starting at 0, chars 0 to 4 use key chars 0, 1, 2, 0, 1.
     */
    private static String decryptXor(final String s, final String s2) {
        // Decoding to a String first means the XOR works on UTF-16 chars, not raw bytes. A
        // multi-byte UTF-8 sequence becomes one char and is XORed once.
        final char[] charArray = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8).toCharArray();
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = s2.toCharArray();
        // The counter starts at intConstants[0] and goes up by one per payload char, whatever the
        // key length.
        int n = AbstractAPIPlayer.intConstants[0];
        for (final char c : charArray) {
            // XOR of two chars is an int. The cast keeps the low 16 bits, which lose nothing here
            // because both operands fit in 16 bits.
            sb.append((char)(c ^ keyChars[n % keyChars.length]));
            ++n;
        }
        // There is no try block here, unlike the two cipher decoders, so a decode error escapes
        // from the static initializer.
        return String.valueOf(sb);
    }

    // Uses the whole digest of the key as key material.
    private static String decryptFullDigest(final String s, final String s2) {
        // Same flow as decryptDes, but the whole digest is the key and a named algorithm is used
        // for both the key spec and the cipher. The mode is again intConstants[3], decryption, and
        // a failure again yields null.
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(AbstractAPIPlayer.intConstants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Bootstrap for the cached call sites; bootstrapHandle() resolves it by this name.
    private static CallSite lIIIlllIlIIlI(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        // The call-site name must be a decimal index into linkNames. The selected spec is split on
        // encodedStrings[intConstants[0]], which String.split treats as a regular expression, not
        // a literal.
        try {
            final String[] split = AbstractAPIPlayer.linkNames[Integer.parseInt(s)].split(AbstractAPIPlayer.encodedStrings[AbstractAPIPlayer.intConstants[0]]);
            // The part at intConstants[0] names the owner class. Class.forName loads and
            // initializes it before any handle is looked up.
            final Class<?> forName = Class.forName(split[AbstractAPIPlayer.intConstants[0]]);
            // Part 1 is the member name passed to whichever find* call runs below.
            final String s2 = split[AbstractAPIPlayer.intConstants[1]];
            MethodHandle methodHandle = null;
            // The length of part 3, not its content, chooses the kind of handle: up to two chars
            // means a method, anything longer means a field.
            final int length = split[AbstractAPIPlayer.intConstants[2]].length();
            // Worked case: a part 3 two chars long takes this branch and then findVirtual; a
            // length of 0 or 1 also takes this branch but ends in findStatic.
            if (length <= AbstractAPIPlayer.intConstants[3]) {
                // For methods, part 2 is a JVM method descriptor, resolved against this class's
                // loader, so types from that loader can appear in it.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[AbstractAPIPlayer.intConstants[3]], AbstractAPIPlayer.class.getClassLoader());
                if (length == AbstractAPIPlayer.intConstants[3]) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                }
                else {
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            }
            else {
                // For fields, part 2 is instead a decimal index into classConstants that gives the
                // field type. A value outside the table throws and ends in a null site.
                final Class clazz = AbstractAPIPlayer.classConstants[Integer.parseInt(split[AbstractAPIPlayer.intConstants[3]])];
                // Length 3 selects an instance getter, the length stored at intConstants[4] a
                // static getter, the one at intConstants[5] an instance setter, and any other
                // length above 2 a static setter.
                if (length == AbstractAPIPlayer.intConstants[2]) {
                    methodHandle = lookup.findGetter(forName, s2, clazz);
                }
                else if (length == AbstractAPIPlayer.intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, clazz);
                }
                else if (length == AbstractAPIPlayer.intConstants[5]) {
                    methodHandle = lookup.findSetter(forName, s2, clazz);
                }
                else {
                    methodHandle = lookup.findStaticSetter(forName, s2, clazz);
                }
            }
            // A ConstantCallSite fixes its target permanently, so once a cell holds it the member
            // is never resolved again.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Returning null instead of throwing makes Linkage.site's instanceof CallSite check
            // fail. That raises a ClassCastException, which is wrapped as a BootstrapMethodError
            // and cached in the cell.
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public ServerSettingsObject getServerSettings(final String s) {
        // The handle comes from cell 2 and the settings call from cell 0. The key string is passed
        // through unchanged, so null handling is up to the linked target.
        return serverSettings(handleForServerSettings(this), s);
    }

    @Override
    public String getPrefix() {
        // Gets the handle via cell 4, then reads the prefix via cell 3. Each helper links on first
        // use, so the first call to this method runs two bootstraps.
        return prefixOf(handleForPrefix(this));
    }

    @Override
    public void sendUsage(final String s) {
        // Handle via cell 6, then a void call via cell 5 that takes the usage text.
        sendUsageOf(handleForSendUsage(this), s);
    }

    @Override
    public boolean isConsole() {
        // Cells 8 then 7. The result arrives as a primitive boolean because that site's type
        // returns boolean, so no unboxing happens.
        return isConsoleOf(handleForConsole(this));
    }

    @Override
    public ProxiedAPIPlayer bungee() {
        // Cells 10 then 9. The call-site type fixes the result as ProxiedAPIPlayer, so the target
        // must declare exactly that return type or linking fails.
        return bungeeOf(handleForBungee(this));
    }

    @Override
    public boolean isOnline() {
        // Cells 12 then 11. Only the linked sites are cached, not results, so each call asks the
        // target again.
        return isOnlineOf(handleForOnline(this));
    }

    @Override
    public DelayedActionTask getDelayedActionTask(final String s) {
        // Cells 14 then 13; the name argument is forwarded as is.
        return delayedActionTaskOf(handleForDelayedActionTask(this), s);
    }

    @Override
    public boolean isAutoNickEnabled() {
        // Cells 16 then 15.
        return isAutoNickEnabledOf(handleForAutoNick(this));
    }

    @Override
    public void getCloudPlayer(final Consumer<ICloudPlayer> consumer) {
        // Cells 18 then 17. The consumer passes through a raw Consumer parameter, and whether and
        // when it is invoked is decided by the target.
        requestCloudPlayer(handleForCloudPlayerRequest(this), consumer);
    }

    @Override
    public int getCoins() {
        // Cells 20 then 19; the int is returned with no range check here.
        return coinsOf(handleForCoins(this));
    }

    @Override
    public String getServerName() {
        // Cells 22 then 21.
        return serverNameOf(handleForServerName(this));
    }

    @Override
    public UUID getUniqueId() {
        // The only public method with a single linked call. Cell 23 takes this object directly,
        // not an APIPlayer, and returns a UUID.
        return uniqueIdOf(this);
    }

    @Override
    public void getOfflineCloudPlayer(final Consumer<IOfflineCloudPlayer> consumer) {
        // Cells 25 then 24. Shares the void (APIPlayer, Consumer) site type with getCloudPlayer,
        // getPermissionGroup and getPermissionPlayer, but each has its own cell.
        requestOfflineCloudPlayer(handleForOfflineCloudPlayer(this), consumer);
    }

    @Override
    public VerificationObject getVerification(final VerificationType verificationType) {
        // Cells 27 then 26; the VerificationType is forwarded unchanged.
        return verificationOf(handleForVerification(this), verificationType);
    }

    @Override
    public void sendMessage(final String s) {
        // Cells 29 then 28, with the same void (APIPlayer, String) type as sendUsage and
        // connect(String).
        sendMessageOf(handleForSendMessage(this), s);
    }

    @Override
    public void removeCoins(final int n) {
        // Cells 31 then 30. No check is made on the amount here, so a negative or zero value
        // reaches the target as is.
        removeCoinsOf(handleForRemoveCoins(this), n);
    }

    @Override
    public IPermissionPlayer getCachedPermissionPlayer() {
        // Cells 33 then 32.
        return cachedPermissionPlayerOf(handleForCachedPermissionPlayer(this));
    }

    @Override
    public void sendMessages(final List<String> list) {
        // Cells 35 then 34; the typed List goes through the raw List parameter of the site type.
        sendMessagesOf(handleForSendMessages(this), list);
    }

    @Override
    public boolean hasPermission(final String s) {
        // Cells 37 then 36.
        return hasPermissionOf(handleForHasPermission(this), s);
    }

    @Override
    public String getShortUniqueId() {
        // Cells 39 then 38.
        return shortUniqueIdOf(handleForShortUniqueId(this));
    }

    @Override
    public String getDisplayName() {
        // Cells 41 then 40. The getDisplayName(BukkitAPIPlayer) overload uses the separate cells
        // 69 and 68.
        return displayNameOf(handleForDisplayName(this));
    }

    @Override
    public ICloudService getServer() {
        // Cells 43 then 42. getProxy returns the same ICloudService type but uses cells 79 and 78.
        return serverOf(handleForServer(this));
    }

    @Override
    public String getColor1() {
        // Cells 45 then 44.
        return color1Of(handleForColor1(this));
    }

    @Override
    public void updateNickProfile() {
        // Cells 47 then 46.
        updateNickProfileOf(handleForUpdateNick(this));
    }

    @Override
    public ICloudPlayer getCloudPlayer() {
        // Cells 51 then 50. getCachedCloudPlayer uses the same site type but cells 67 and 66, so
        // the two can link to different members.
        return cloudPlayerOf(handleForCloudPlayer(this));
    }

    @Override
    public BukkitAPIPlayer bukkit() {
        // Cells 53 then 52.
        return bukkitOf(handleForBukkit(this));
    }

    @Override
    public String getColor2() {
        // Cells 55 then 54.
        return color2Of(handleForColor2(this));
    }

    @Override
    public void sendCloudText(final CloudText cloudText) {
        // Cells 57 then 56.
        sendCloudTextOf(handleForSendCloudText(this), cloudText);
    }

    @Override
    public void sendNoPermissionMessage() {
        // Cells 59 then 58.
        sendNoPermissionMessageOf(handleForNoPermission(this));
    }

    @Override
    public void setCoins(final int n) {
        // Cells 61 then 60.
        setCoinsOf(handleForSetCoins(this), n);
    }

    @Override
    public void hasOfflinePermission(final String s, final Consumer<Boolean> consumer) {
        // Cells 63 then 62. Only this site and the two nick setters take three arguments.
        hasOfflinePermissionOf(handleForOfflinePermission(this), s, consumer);
    }

    @Override
    public void addCoins(final int n) {
        // Cells 65 then 64. addCoins, removeCoins and setCoins share one site type but keep
        // separate cells.
        addCoinsOf(handleForAddCoins(this), n);
    }

    @Override
    public ICloudPlayer getCachedCloudPlayer() {
        // Cells 67 then 66.
        return cachedCloudPlayerOf(handleForCachedCloudPlayer(this));
    }

    @Override
    public String getDisplayName(final BukkitAPIPlayer bukkitAPIPlayer) {
        // Cells 69 then 68; the BukkitAPIPlayer argument goes to the target alongside the handle.
        return displayNameForBukkit(handleForDisplayNameBukkit(this), bukkitAPIPlayer);
    }

    @Override
    public Statistics getStatistics() {
        // Cells 71 then 70.
        return statisticsOf(handleForStatistics(this));
    }

    @Override
    public List<ICloudService> getOtherConnectedServices() {
        // Cells 73 then 72. The raw List from the site is returned as List<ICloudService> through
        // an unchecked conversion, so element types are not checked here.
        return otherConnectedServicesOf(handleForOtherServices(this));
    }

    @Override
    public void getPermissionGroup(final Consumer<IPermissionGroup> consumer) {
        // Cells 75 then 74.
        requestPermissionGroup(handleForPermissionGroup(this), consumer);
    }

    @Override
    public Clan getClan() {
        // Cells 77 then 76.
        return clanOf(handleForClan(this));
    }

    @Override
    public ICloudService getProxy() {
        // Cells 79 then 78.
        return proxyOf(handleForProxy(this));
    }

    @Override
    public void connect(final ICloudService serviceInfoSnapshot) {
        // Cells 81 then 80. The compiler picks this overload over connect(String) from the
        // argument's static type.
        connectService(handleForConnectService(this), serviceInfoSnapshot);
    }

    @Override
    public String replacePlaceholder(final String s) {
        // Cells 83 then 82. The call resolves to the private two-argument overload because its
        // first argument is an APIPlayer, not a String.
        return replacePlaceholder(handleForReplacePlaceholder(this), s);
    }

    @Override
    public IPermissionGroup getCachedPermissionGroup() {
        // Cells 85 then 84.
        return cachedPermissionGroupOf(handleForCachedPermissionGroup(this));
    }

    @Override
    public void getPermissionPlayer(final Consumer<IPermissionPlayer> consumer) {
        // Cells 87 then 86.
        requestPermissionPlayer(handleForPermissionPlayer(this), consumer);
    }

    @Override
    public String getName() {
        // Cells 89 then 88.
        return nameOf(handleForName(this));
    }

    @Override
    public void setNicked(final boolean b, final boolean b2) {
        // Cells 91 then 90; both flags are forwarded in their original order.
        setNickedOf(handleForSetNicked(this), b, b2);
    }

    @Override
    public boolean isNicked() {
        // Cells 93 then 92.
        return isNickedOf(handleForIsNicked(this));
    }

    @Override
    public void sendLobby() {
        // Cells 95 then 94.
        sendLobbyOf(handleForSendLobby(this));
    }

    @Override
    public Language getLanguage() {
        // Cells 97 then 96.
        return languageOf(handleForLanguage(this));
    }

    @Override
    public void connect(final String s) {
        // Cells 99 then 98.
        connectServer(handleForConnectServer(this), s);
    }

    @Override
    public Friends getFriends() {
        // Cells 101 then 100.
        return friendsOf(handleForFriends(this));
    }

    @Override
    public void setAutoNick(final boolean b, final boolean b2) {
        // Cells 103 then 102, with the same two-boolean shape as setNicked.
        setAutoNickOf(handleForSetAutoNick(this), b, b2);
    }

    @Override
    public boolean isInClan() {
        // Cells 105 then 104.
        return isInClanOf(handleForIsInClan(this));
    }

    /**
     * Cell 0, type (APIPlayer, String)ServerSettingsObject. This helper shows the pattern every
     * cell helper follows: read the cell, link and store on a miss, then invoke the cached site.
     */
    private static ServerSettingsObject serverSettings(APIPlayer p0, String p1) {
        // A plain volatile read; once any thread has stored a Linkage here, no locking is needed
        // on later calls.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap receives this class's lookup, the site name and the expected type.
                // Linkage.site rejects a site whose target type differs from serverSettingsType(),
                // so that type, this method's parameters and the invokeExact cast must agree.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverSettingsType()), null);
            } catch (LinkageError error) {
                // A failure is stored in the cell as well, so later calls rethrow the same error
                // from Linkage.get without running the bootstrap again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to match the site type exactly. The cast
            // fixes the return type, and p0 and p1 supply APIPlayer and String; any mismatch
            // throws WrongMethodTypeException at run time.
            return (ServerSettingsObject) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // pass rethrows the original Throwable, checked or not, so callers see the target's
            // own exception rather than a wrapper. The throw keyword is only for the compiler,
            // since pass never returns.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 is the odd one out: it caches a MethodHandle to this class's static bootstrap rather
     * than a CallSite. Every other helper calls it while linking.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic on this class's own lookup can reach the private bootstrap. The type
                // must be (Lookup, String, MethodType)CallSite, as built by bootstrapType.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(AbstractAPIPlayer.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Linkage.failure maps a reflective failure to the matching LinkageError subtype
                // before it is cached.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached error if linking failed; otherwise returns the stored handle.
        return (MethodHandle) linked.get();
    }

    /**
     * The parameter list matches the declared signature of lIIIlllIlIIlI.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Must equal the type of the target the bootstrap returns for cell 0, or Linkage.site throws.
     */
    private static MethodType serverSettingsType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class, String.class};
        return MethodType.methodType(ServerSettingsObject.class, parameters);
    }

    /**
     * Cell 2 turns this object into its APIPlayer for getServerSettings, using the shared
     * handleType.
     */
    private static APIPlayer handleForServerSettings(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The shared type (AbstractAPIPlayer)APIPlayer of every handleFor* site. It is built fresh on
     * each link attempt, which is enough because Linkage.site compares types with equals.
     */
    private static MethodType handleType() {
        Class<?>[] parameters = new Class[]{AbstractAPIPlayer.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Cell 3, type (APIPlayer)String via stringOfApiType, also used by serverNameOf,
     * shortUniqueIdOf, displayNameOf, color1Of, color2Of and nameOf.
     */
    private static String prefixOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * One parameter and a String result; every helper using this type must cast its invokeExact
     * result to String.
     */
    private static MethodType stringOfApiType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 4, the handle for getPrefix. It links independently of the other handle sites, so a
     * failure here affects only getPrefix.
     */
    private static APIPlayer handleForPrefix(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5, void (APIPlayer, String). The invokeExact statement has no cast, which matches the
     * void return; adding one would change the call type and make the call fail.
     */
    private static void sendUsageOf(APIPlayer p0, String p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidApiStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Void.TYPE gives the void return. sendUsageOf, sendMessageOf and connectServer all use this
     * type.
     */
    private static MethodType voidApiStringType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class, String.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 6, the handle for sendUsage.
     */
    private static APIPlayer handleForSendUsage(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7, (APIPlayer)boolean. The primitive (boolean) cast, not (Boolean), is what makes the
     * call type return boolean.
     */
    private static boolean isConsoleOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Boolean.TYPE is primitive boolean. isOnlineOf, isAutoNickEnabledOf, isNickedOf and
     * isInClanOf use this type too.
     */
    private static MethodType booleanApiType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Cell 8, the handle for isConsole.
     */
    private static APIPlayer handleForConsole(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9, (APIPlayer)ProxiedAPIPlayer.
     */
    private static ProxiedAPIPlayer bungeeOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", proxiedType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (ProxiedAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The return type must be ProxiedAPIPlayer exactly; a target declared with a supertype or
     * subtype still fails the equality check in Linkage.site.
     */
    private static MethodType proxiedType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class};
        return MethodType.methodType(ProxiedAPIPlayer.class, parameters);
    }

    /**
     * Cell 10, the handle for bungee.
     */
    private static APIPlayer handleForBungee(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11, (APIPlayer)boolean.
     */
    private static boolean isOnlineOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12, the handle for isOnline.
     */
    private static APIPlayer handleForOnline(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13, (APIPlayer, String)DelayedActionTask.
     */
    private static DelayedActionTask delayedActionTaskOf(APIPlayer p0, String p1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", delayedTaskType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (DelayedActionTask) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 13 uses this type.
     */
    private static MethodType delayedTaskType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class, String.class};
        return MethodType.methodType(DelayedActionTask.class, parameters);
    }

    /**
     * Cell 14, the handle for getDelayedActionTask.
     */
    private static APIPlayer handleForDelayedActionTask(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15, (APIPlayer)boolean.
     */
    private static boolean isAutoNickEnabledOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16, the handle for isAutoNickEnabled.
     */
    private static APIPlayer handleForAutoNick(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17, void (APIPlayer, Consumer). The raw Consumer parameter takes the typed consumer
     * through erasure, with no element check.
     */
    private static void requestCloudPlayer(APIPlayer p0, Consumer p1) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiConsumerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used by requestCloudPlayer, requestOfflineCloudPlayer, requestPermissionGroup and
     * requestPermissionPlayer.
     */
    private static MethodType apiConsumerType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class, Consumer.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 18, the handle for the Consumer form of getCloudPlayer.
     */
    private static APIPlayer handleForCloudPlayerRequest(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19, (APIPlayer)int. The (int) cast fixes a primitive int return, so no boxing takes
     * place.
     */
    private static int coinsOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Integer.TYPE is primitive int.
     */
    private static MethodType intApiType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Cell 20, the handle for getCoins.
     */
    private static APIPlayer handleForCoins(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21, (APIPlayer)String.
     */
    private static String serverNameOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22, the handle for getServerName.
     */
    private static APIPlayer handleForServerName(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23, (AbstractAPIPlayer)UUID, the one operation site that takes this object itself
     * rather than an APIPlayer.
     */
    private static UUID uniqueIdOf(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidThisType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The parameter is AbstractAPIPlayer, matching uniqueIdOf's p0.
     */
    private static MethodType uuidThisType() {
        Class<?>[] parameters = new Class[]{AbstractAPIPlayer.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Cell 24, void (APIPlayer, Consumer).
     */
    private static void requestOfflineCloudPlayer(APIPlayer p0, Consumer p1) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiConsumerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25, the handle for getOfflineCloudPlayer.
     */
    private static APIPlayer handleForOfflineCloudPlayer(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26, (APIPlayer, VerificationType)VerificationObject.
     */
    private static VerificationObject verificationOf(APIPlayer p0, VerificationType p1) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", verificationType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 26 uses this type.
     */
    private static MethodType verificationType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class, VerificationType.class};
        return MethodType.methodType(VerificationObject.class, parameters);
    }

    /**
     * Cell 27, the handle for getVerification.
     */
    private static APIPlayer handleForVerification(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28, void (APIPlayer, String).
     */
    private static void sendMessageOf(APIPlayer p0, String p1) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidApiStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29, the handle for sendMessage.
     */
    private static APIPlayer handleForSendMessage(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30, void (APIPlayer, int).
     */
    private static void removeCoinsOf(APIPlayer p0, int p1) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidApiIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Integer.TYPE as the second parameter keeps the int unboxed. setCoinsOf and addCoinsOf use
     * this type too.
     */
    private static MethodType voidApiIntType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class, Integer.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 31, the handle for removeCoins.
     */
    private static APIPlayer handleForRemoveCoins(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32, (APIPlayer)IPermissionPlayer.
     */
    private static IPermissionPlayer cachedPermissionPlayerOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", permissionPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (IPermissionPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 32 uses this type.
     */
    private static MethodType permissionPlayerType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class};
        return MethodType.methodType(IPermissionPlayer.class, parameters);
    }

    /**
     * Cell 33, the handle for getCachedPermissionPlayer.
     */
    private static APIPlayer handleForCachedPermissionPlayer(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34, void (APIPlayer, List) with a raw List.
     */
    private static void sendMessagesOf(APIPlayer p0, List p1) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidApiListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 34 uses this type.
     */
    private static MethodType voidApiListType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class, List.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 35, the handle for sendMessages.
     */
    private static APIPlayer handleForSendMessages(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 36, (APIPlayer, String)boolean.
     */
    private static boolean hasPermissionOf(APIPlayer p0, String p1) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanApiStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only hasPermissionOf uses this two-argument boolean type.
     */
    private static MethodType booleanApiStringType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class, String.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Cell 37, the handle for hasPermission.
     */
    private static APIPlayer handleForHasPermission(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 38, (APIPlayer)String.
     */
    private static String shortUniqueIdOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 39, the handle for getShortUniqueId.
     */
    private static APIPlayer handleForShortUniqueId(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 40, (APIPlayer)String.
     */
    private static String displayNameOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 41, the handle for getDisplayName().
     */
    private static APIPlayer handleForDisplayName(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42, (APIPlayer)ICloudService.
     */
    private static ICloudService serverOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudServiceApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (ICloudService) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used by serverOf and proxyOf.
     */
    private static MethodType cloudServiceApiType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class};
        return MethodType.methodType(ICloudService.class, parameters);
    }

    /**
     * Cell 43, the handle for getServer.
     */
    private static APIPlayer handleForServer(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 44, (APIPlayer)String.
     */
    private static String color1Of(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 45, the handle for getColor1.
     */
    private static APIPlayer handleForColor1(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 46, void (APIPlayer).
     */
    private static void updateNickProfileOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used by updateNickProfileOf, sendNoPermissionMessageOf and sendLobbyOf.
     */
    private static MethodType voidApiType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 47, the handle for updateNickProfile.
     */
    private static APIPlayer handleForUpdateNick(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 48, (CloudBasedCore, UUID)APIPlayer. Only the constructor calls it, so it links when
     * the first instance is built.
     */
    private static APIPlayer createHandle(CloudBasedCore p0, UUID p1) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The order of core then UUID must match both the constructor's arguments and the linked
     * target.
     */
    private static MethodType createHandleType() {
        Class<?>[] parameters = new Class[]{CloudBasedCore.class, UUID.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Cell 49, ()CloudBasedCore, the only zero-argument site. Its invokeExact call passes nothing,
     * to match the empty parameter list of cloudCoreType.
     */
    private static CloudBasedCore cloudCore() {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * An empty parameter array gives a no-argument MethodType.
     */
    private static MethodType cloudCoreType() {
        Class<?>[] parameters = new Class[]{};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Cell 50, (APIPlayer)ICloudPlayer.
     */
    private static ICloudPlayer cloudPlayerOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (ICloudPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used by cloudPlayerOf and cachedCloudPlayerOf.
     */
    private static MethodType cloudPlayerType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class};
        return MethodType.methodType(ICloudPlayer.class, parameters);
    }

    /**
     * Cell 51, the handle for getCloudPlayer().
     */
    private static APIPlayer handleForCloudPlayer(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 52, (APIPlayer)BukkitAPIPlayer.
     */
    private static BukkitAPIPlayer bukkitOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 52 uses this type.
     */
    private static MethodType bukkitType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    /**
     * Cell 53, the handle for bukkit.
     */
    private static APIPlayer handleForBukkit(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 54, (APIPlayer)String.
     */
    private static String color2Of(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 55, the handle for getColor2.
     */
    private static APIPlayer handleForColor2(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 56, void (APIPlayer, CloudText).
     */
    private static void sendCloudTextOf(APIPlayer p0, CloudText p1) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidApiCloudTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 56 uses this type.
     */
    private static MethodType voidApiCloudTextType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class, CloudText.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 57, the handle for sendCloudText.
     */
    private static APIPlayer handleForSendCloudText(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 58, void (APIPlayer).
     */
    private static void sendNoPermissionMessageOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 59, the handle for sendNoPermissionMessage.
     */
    private static APIPlayer handleForNoPermission(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 60, void (APIPlayer, int).
     */
    private static void setCoinsOf(APIPlayer p0, int p1) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidApiIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 61, the handle for setCoins.
     */
    private static APIPlayer handleForSetCoins(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 62, void (APIPlayer, String, Consumer).
     */
    private static void hasOfflinePermissionOf(APIPlayer p0, String p1, Consumer p2) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidApiStringConsumerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Three parameters; the invokeExact call passes p0, p1 and p2 in this order.
     */
    private static MethodType voidApiStringConsumerType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class, String.class, Consumer.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 63, the handle for hasOfflinePermission.
     */
    private static APIPlayer handleForOfflinePermission(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 64, void (APIPlayer, int).
     */
    private static void addCoinsOf(APIPlayer p0, int p1) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidApiIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 65, the handle for addCoins.
     */
    private static APIPlayer handleForAddCoins(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 66, reusing cloudPlayerType.
     */
    private static ICloudPlayer cachedCloudPlayerOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (ICloudPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 67, the handle for getCachedCloudPlayer.
     */
    private static APIPlayer handleForCachedCloudPlayer(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 68, (APIPlayer, BukkitAPIPlayer)String.
     */
    private static String displayNameForBukkit(APIPlayer p0, BukkitAPIPlayer p1) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayNameBukkitType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 68 uses this type.
     */
    private static MethodType displayNameBukkitType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class, BukkitAPIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 69, the handle for getDisplayName(BukkitAPIPlayer).
     */
    private static APIPlayer handleForDisplayNameBukkit(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 70, (APIPlayer)Statistics.
     */
    private static Statistics statisticsOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", statisticsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }
        try {
            return (Statistics) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType statisticsType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class};
        return MethodType.methodType(Statistics.class, parameters);
    }

    /**
     * Cell 71, the handle for getStatistics.
     */
    private static APIPlayer handleForStatistics(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 72, (APIPlayer)List, returning a raw List.
     */
    private static List otherConnectedServicesOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 72 uses this type.
     */
    private static MethodType listType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Cell 73, the handle for getOtherConnectedServices.
     */
    private static APIPlayer handleForOtherServices(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 74, void (APIPlayer, Consumer).
     */
    private static void requestPermissionGroup(APIPlayer p0, Consumer p1) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiConsumerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 75, the handle for getPermissionGroup.
     */
    private static APIPlayer handleForPermissionGroup(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 76, (APIPlayer)Clan.
     */
    private static Clan clanOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.keep(76, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", clanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(76, null, error);
            }
        }
        try {
            return (Clan) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType clanType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class};
        return MethodType.methodType(Clan.class, parameters);
    }

    /**
     * Cell 77, the handle for getClan.
     */
    private static APIPlayer handleForClan(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.keep(77, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(77, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 78, reusing cloudServiceApiType.
     */
    private static ICloudService proxyOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage.keep(78, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudServiceApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(78, null, error);
            }
        }
        try {
            return (ICloudService) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 79, the handle for getProxy.
     */
    private static APIPlayer handleForProxy(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage.keep(79, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(79, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 80, void (APIPlayer, ICloudService).
     */
    private static void connectService(APIPlayer p0, ICloudService p1) {
        Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage.keep(80, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidApiCloudServiceType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(80, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType voidApiCloudServiceType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class, ICloudService.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 81, the handle for connect(ICloudService).
     */
    private static APIPlayer handleForConnectService(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage.keep(81, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(81, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 82, (APIPlayer, String)String. It overloads the public replacePlaceholder and is told
     * apart by its APIPlayer first parameter.
     */
    private static String replacePlaceholder(APIPlayer p0, String p1) {
        Linkage linked = Linkage.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage.keep(82, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", replacePlaceholderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(82, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType replacePlaceholderType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 83, the handle for replacePlaceholder.
     */
    private static APIPlayer handleForReplacePlaceholder(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage.keep(83, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(83, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 84, (APIPlayer)IPermissionGroup.
     */
    private static IPermissionGroup cachedPermissionGroupOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage.keep(84, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", permissionGroupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(84, null, error);
            }
        }
        try {
            return (IPermissionGroup) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType permissionGroupType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class};
        return MethodType.methodType(IPermissionGroup.class, parameters);
    }

    /**
     * Cell 85, the handle for getCachedPermissionGroup.
     */
    private static APIPlayer handleForCachedPermissionGroup(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage.keep(85, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(85, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 86, void (APIPlayer, Consumer).
     */
    private static void requestPermissionPlayer(APIPlayer p0, Consumer p1) {
        Linkage linked = Linkage.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage.keep(86, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiConsumerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(86, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 87, the handle for getPermissionPlayer.
     */
    private static APIPlayer handleForPermissionPlayer(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(87);
        if (linked == null) {
            try {
                linked = Linkage.keep(87, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(87, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 88, (APIPlayer)String.
     */
    private static String nameOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(88);
        if (linked == null) {
            try {
                linked = Linkage.keep(88, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(88, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 89, the handle for getName.
     */
    private static APIPlayer handleForName(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(89);
        if (linked == null) {
            try {
                linked = Linkage.keep(89, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(89, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 90, void (APIPlayer, boolean, boolean).
     */
    private static void setNickedOf(APIPlayer p0, boolean p1, boolean p2) {
        Linkage linked = Linkage.cells.get(90);
        if (linked == null) {
            try {
                linked = Linkage.keep(90, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidApiBoolBoolType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(90, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Two primitive booleans; setAutoNickOf uses this type too.
     */
    private static MethodType voidApiBoolBoolType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class, Boolean.TYPE, Boolean.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 91, the handle for setNicked.
     */
    private static APIPlayer handleForSetNicked(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(91);
        if (linked == null) {
            try {
                linked = Linkage.keep(91, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(91, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 92, (APIPlayer)boolean.
     */
    private static boolean isNickedOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(92);
        if (linked == null) {
            try {
                linked = Linkage.keep(92, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(92, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 93, the handle for isNicked.
     */
    private static APIPlayer handleForIsNicked(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(93);
        if (linked == null) {
            try {
                linked = Linkage.keep(93, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(93, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 94, void (APIPlayer).
     */
    private static void sendLobbyOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(94);
        if (linked == null) {
            try {
                linked = Linkage.keep(94, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(94, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 95, the handle for sendLobby.
     */
    private static APIPlayer handleForSendLobby(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(95);
        if (linked == null) {
            try {
                linked = Linkage.keep(95, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(95, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 96, (APIPlayer)Language.
     */
    private static Language languageOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(96);
        if (linked == null) {
            try {
                linked = Linkage.keep(96, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", languageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(96, null, error);
            }
        }
        try {
            return (Language) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType languageType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class};
        return MethodType.methodType(Language.class, parameters);
    }

    /**
     * Cell 97, the handle for getLanguage.
     */
    private static APIPlayer handleForLanguage(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(97);
        if (linked == null) {
            try {
                linked = Linkage.keep(97, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(97, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 98, void (APIPlayer, String), the same type as sendUsageOf and sendMessageOf.
     */
    private static void connectServer(APIPlayer p0, String p1) {
        Linkage linked = Linkage.cells.get(98);
        if (linked == null) {
            try {
                linked = Linkage.keep(98, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidApiStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(98, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 99, the handle for connect(String).
     */
    private static APIPlayer handleForConnectServer(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(99);
        if (linked == null) {
            try {
                linked = Linkage.keep(99, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(99, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 100, (APIPlayer)Friends.
     */
    private static Friends friendsOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(100);
        if (linked == null) {
            try {
                linked = Linkage.keep(100, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", friendsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(100, null, error);
            }
        }
        try {
            return (Friends) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType friendsType() {
        Class<?>[] parameters = new Class[]{APIPlayer.class};
        return MethodType.methodType(Friends.class, parameters);
    }

    /**
     * Cell 101, the handle for getFriends.
     */
    private static APIPlayer handleForFriends(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(101);
        if (linked == null) {
            try {
                linked = Linkage.keep(101, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(101, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 102, void (APIPlayer, boolean, boolean).
     */
    private static void setAutoNickOf(APIPlayer p0, boolean p1, boolean p2) {
        Linkage linked = Linkage.cells.get(102);
        if (linked == null) {
            try {
                linked = Linkage.keep(102, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidApiBoolBoolType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(102, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 103, the handle for setAutoNick.
     */
    private static APIPlayer handleForSetAutoNick(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(103);
        if (linked == null) {
            try {
                linked = Linkage.keep(103, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(103, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 104, (APIPlayer)boolean.
     */
    private static boolean isInClanOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(104);
        if (linked == null) {
            try {
                linked = Linkage.keep(104, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(104, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 105, the highest index, which is why the cells array has 106 slots.
     */
    private static APIPlayer handleForIsInClan(AbstractAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(105);
        if (linked == null) {
            try {
                linked = Linkage.keep(105, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(105, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches one linked call site (or its linkage failure) per cell.
    private static final class Linkage
    {
        /**
         * One slot per helper. Only keep writes to it, and only from null, so a slot changes at
         * most once and is never cleared.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * The CallSite, or for cell 1 the MethodHandle; null when error is set.
         */
        final Object value;
        /**
         * A non-null value marks a failed link; get() rethrows it on every call.
         */
        final LinkageError error;

        Linkage (Object o, LinkageError error) {
			super();
			this.value = o;
			this.error = error;
		}

        /**
         * Stores a result only if the slot is still empty, then returns whatever the slot holds.
         * Worked case: threads A and B both miss cell 5 and both link. A's compareAndSet succeeds
         * and B's fails, and both get A's Linkage back, so every caller ends up using the same
         * site.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        /**
         * A stored error is rethrown each time as the same instance, so a class or member that
         * failed at first use stays failed for as long as this class stays loaded.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with lookup, name and type, and checks the result before it is
         * cached.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                // invokeWithArguments spreads the array over the bootstrap's three declared
                // parameters.
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // array[2] is the expected MethodType. Comparing it with the target's type catches
                // a spec that resolves to a member with a different signature before any
                // invokeExact runs.
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors pass through unwrapped, so a LinkageError from the bootstrap reaches the
                // caller's catch unchanged.
                throw error;
            }
            catch (Throwable t) {
                // Everything else, including the ClassCastException and WrongMethodTypeException
                // thrown above, becomes a BootstrapMethodError. That is a LinkageError subtype, so
                // the helpers' catch (LinkageError) stores it in the cell.
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Converts a reflective lookup failure into the LinkageError a linked call would raise. It
         * is called only while resolving the bootstrap handle for cell 1.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned as is.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // IncompatibleClassChangeError is the fallback, and the three checks below replace it
            // where they match. For example, a NoSuchMethodException becomes a NoSuchMethodError
            // with the same message.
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
            // Keeps the cause chain: the exception's own cause if it has one, otherwise the
            // exception itself.
            linkageError.initCause((ex.getCause() != null) ? ex.getCause() : ex);
            return linkageError;
        }

        /**
         * Rethrows any Throwable without declaring it. T is inferred as an unchecked type at each
         * call, so the compiler accepts checked exceptions passing through. The RuntimeException
         * return type only lets callers write throw pass(t); the method never returns.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }

        static {
            // 106 slots, one for each helper index from 0 to 105.
            cells = new AtomicReferenceArray<Linkage>(106);
        }
    }
}
