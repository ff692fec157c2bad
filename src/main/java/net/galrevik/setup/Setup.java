/*
 * Builds a database for a standalone core on first run, and loads JSON resources as BSON
 * documents. A static initializer first fills an int table and then a string table, and every
 * message, resource name and collection name is looked up through both tables. setup() then
 * creates collections, inserts JSON resources into named collections, stores server settings read
 * from resources, and imports alt accounts. The static getConfig() uses the same resource reader
 * on a separate instance, so it needs only the static tables and not a running core.
 */
package net.galrevik.setup;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.antialt.MCLeaksManager;
import net.galrevik.modules.antialt.model.AltAccount;
import net.galrevik.serverapi.StandAloneCore;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.enums.StandaloneType;

import org.bson.Document;

public class Setup {

    /**
     * Hashes the key with MessageDigest, uses the whole digest as the secret key, Base64-decodes
     * the UTF-8 input, decrypts it in the mode held in constants[2], and decodes the result as
     * UTF-8.
     */
    private static String decryptDigestKey(String toBeDecrypted, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(toBeDecrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure in hashing, cipher lookup, Base64 decoding or decryption is printed, and
            // null is returned. The string table entry filled from this call then holds null
            // instead of throwing.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lookup table read as strings[constants[i]] by every method here. initStrings fills it from
     * the static initializer, after initConstants, because both its length and its indices come
     * from constants.
     */
    private static String[] strings;

    private static boolean isNonNull(Object object) {
        return object != null;
    }
    private final static String version;
    /**
     * Index table read by initStrings and by every lookup into strings. Its length is fixed at 74,
     * so any index from 0 to 73 is in range.
     */
    private static int[] constants;
	
    /**
     * Assigned in the static initializer once both tables exist, as Java requires for a static
     * final field with no initializer.
     */
    public final static String JSON_ROOT;
/**
 * Base64-decodes the input into a UTF-8 string, then XORs each char with the key, reusing the key
 * from its start when it runs out. For example, with key "ab" the chars 'A','B','C' become
 * 'A'^'a', 'B'^'b' and 'C'^'a', so 0x41^0x61 gives 0x20.
 */
private static String xorDecode(String base64String, String key) {
        base64String = new String((Base64.getDecoder().decode(base64String.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);   
        StringBuilder iResult = new StringBuilder();
        char[] keyArr = key.toCharArray();
        // The key position and the loop index both start at constants[0]. That is why
        // initConstants has to run before any decoding.
        int keyPos = constants[0];
        char[] resChar = base64String.toCharArray();

        for (int i = constants[0], len = resChar.length; i < len; i++) {
            char ch = resChar[i];
            // The modulo wraps the key position, so input longer than the key reuses the key from
            // its start.
            char kCh = keyArr[keyPos % keyArr.length];
            int res = ch ^ kCh;
            iResult.append((char) res);
            keyPos++;
        }
        return String.valueOf(iResult);
    }

    /**
     * Same flow as decryptDigestKey, but Arrays.copyOf cuts or zero-pads the digest to
     * constants[8] bytes to build the DES key.
     */
    private static String decryptDes(String toBeDecrypted, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(toBeDecrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
	
    private static boolean isLessThan(int counter, int m)
		{
			return counter < m;
		}
	
    static {
        // The order matters: initStrings both sizes and indexes its array through constants, and
        // the two final fields below read from strings.
        initConstants();
        initStrings();
        JSON_ROOT = strings[constants[71]];
        version = strings[constants[72]];
    }
private StandAloneCore core;
    /**
     * The steps run in order against one core. Collections are created first, then JSON resources
     * are inserted into named collections, then settings are stored, then one more collection is
     * created and alt accounts are imported. A failure in any step throws, and the steps after it
     * do not run.
     */
    public void setup() throws Exception {

        // Every database helper below reads core, so it must be set before any of them runs.
        core = new StandAloneCore(StandaloneType.SETUP);
        System.out.println(strings[constants[1]]);
        // These pauses only space out the two startup messages and do no database work.
        Thread.sleep(750L);
        System.out.println(strings[constants[2]]);
        Thread.sleep(1000L);

        createCollection(strings[constants[3]]);
        createCollection(strings[constants[4]]);
        createCollection(strings[constants[5]]);
        createCollection(strings[constants[6]]);
        createCollection(strings[constants[7]]);
        createCollection(strings[constants[8]]);
        createCollection(strings[constants[9]]);
        createCollection(strings[constants[10]]);
        createCollection(strings[constants[11]]);
        createCollection(strings[constants[12]]);
        createCollection(strings[constants[13]]);
        createCollection(strings[constants[14]]);
        createCollection(strings[constants[15]]);
        createCollection(strings[constants[16]]);
        // Each call passes a resource file name followed by the name of the collection its
        // document goes into.
        insert(strings[constants[17]], strings[constants[18]]);
        insert(strings[constants[19]], strings[constants[20]]);
        insert(strings[constants[21]], strings[constants[22]]);
        insert(strings[constants[23]], strings[constants[24]]);
        insert(strings[constants[25]], strings[constants[26]]);

        // Each setting name is also the name of the resource read for it, as createSetting shows.
        createSetting(strings[constants[27]]);
        createSetting(strings[constants[28]]);
        createSetting(strings[constants[29]]);
        createSetting(strings[constants[30]]);
        createSetting(strings[constants[31]]);
        createSetting(strings[constants[32]]);
        createSetting(strings[constants[33]]);
        createSetting(strings[constants[34]]);
        createSetting(strings[constants[35]]);
        createSetting(strings[constants[36]]);
        createSetting(strings[constants[37]]);
        createSetting(strings[constants[38]]);
        createSetting(strings[constants[39]]);
        createSetting(strings[constants[40]]);
        createSetting(strings[constants[41]]);
        createSetting(strings[constants[42]]);
        createSetting(strings[constants[43]]);
        createSetting(strings[constants[44]]);
        createSetting(strings[constants[45]]);
        createSetting(strings[constants[46]]);
        createSetting(strings[constants[47]]);
        createSetting(strings[constants[48]]);
        createSetting(strings[constants[49]]);
        createSetting(strings[constants[50]]);
        createSetting(strings[constants[51]]);
        createSetting(strings[constants[52]]);
        createSetting(strings[constants[53]]);
        createSetting(strings[constants[54]]);
        createSetting(strings[constants[55]]);
        createSetting(strings[constants[56]]);

        print(strings[constants[57]]);
        createCollection(strings[constants[58]]);

        // The documents from load() are stored one by one through the alt account adapter. The
        // count printed afterwards is the size of the loaded collection.
        var manager = new MCLeaksManager(null);
        Collection<AltAccount> altAccounts = manager.load();
        for(AltAccount account : altAccounts)
            core.getAdapterHandler().getAltAccountAdapter().createModel(account);
        print(altAccounts.size() + strings[constants[59]]);

        // exit() prints a final message and returns. The method then finishes normally.
        exit();

    }

    /**
     * Logs the name between a prefix and a suffix, then creates a collection of that name in the
     * core's Mongo database.
     */
    private void createCollection(String name) {
        print(strings[constants[60]] + name + strings[constants[61]]);
        core.getMongoConnection().getDatabase().createCollection(name);
    }

    public void exit() {
        System.out.println(strings[constants[70]]);
    }

   /**
    * Each entry is an int expression made of lengths, XORs and sums. Entries are read only through
    * strings lookups, cipher init modes and the DES key length.
    */
   private static void initConstants()
	{
		constants = new int[74];
		constants[0] = (28 + 72 - -7 + 73 ^ 188 + 139 - 194 + 58) & (21 + 113 - 36 + 66 ^ 144 + 118 - 179 + 92 ^ -" ".length());
		constants[1] = " ".length();
		constants[2] = "  ".length();
		constants[3] = "   ".length();
		constants[4] = 0x13 ^ 0x3C ^ (0xA2 ^ 0x89);
		constants[5] = 0x3D ^ 0x72 ^ (0xD0 ^ 0x9A);
		constants[6] = 0x62 ^ 0x64;
		constants[7] = 0xAE ^ 0xA9;
		constants[8] = 0x6A ^ 0x48 ^ (0x22 ^ 0x8);
		constants[9] = 0x1D ^ 0x14;
		constants[10] = 0x30 ^ 0x3A;
		constants[11] = 0x6A ^ 0x7D ^ (0xB9 ^ 0xA5);
		constants[12] = 0x5A ^ 0x3C ^ (0xE4 ^ 0x8E);
		constants[13] = 0x43 ^ 0x4 ^ (0x8D ^ 0xC7);
		constants[14] = 0x60 ^ 0x14 ^ (0xF9 ^ 0x83);
		constants[15] = 0xB9 ^ 0x81 ^ (0xB5 ^ 0x82);
		constants[16] = 0xBA ^ 0x82 ^ (0x60 ^ 0x48);
		constants[17] = 0x6B ^ 0x7A;
		constants[18] = 0x12 ^ 0;
		constants[19] = 0x50 ^ 0x29 ^ (0x3D ^ 0x57);
		constants[20] = 0x35 ^ 0x21;
		constants[21] = 0x26 ^ 0x33;
		constants[22] = 172 + 103 - 209 + 117 ^ 89 + 152 - 217 + 137;
		constants[23] = 0x1F ^ 0x8;
		constants[24] = 0xE6 ^ 0x8A ^ (0xD9 ^ 0xAD);
		constants[25] = 0x97 ^ 0x8E;
		constants[26] = 0x21 ^ 0x3B;
		constants[27] = 0xD1 ^ 0xA2 ^ (0xC3 ^ 0xAB);
		constants[28] = 0xD9 ^ 0xC5;
		constants[29] = 0x64 ^ 0x79;
		constants[30] = 0x1B ^ 0x5;
		constants[31] = 0x7 ^ 0x18;
		constants[32] = 0x55 ^ 0x75;
		constants[33] = 26 + 22 - -86 + 45 ^ 11 + 117 - 46 + 64;
		constants[34] = 0x68 ^ 0x4A;
		constants[35] = 111 + 142 - 202 + 104 ^ 33 + 123 - 135 + 163;
		constants[36] = 207 + 90 - 160 + 94 ^ 22 + 76 - -95 + 2;
		constants[37] = 0xE ^ 0x54 ^ 66 + 83 - 140 + 118;
		constants[38] = 0x8C ^ 0xAA;
		constants[39] = 0xE1 ^ 0xBE ^ (0xD4 ^ 0xAC);
		constants[40] = 0xB1 ^ 0x99;
		constants[41] = 0xBA ^ 0x93;
		constants[42] = 0x51 ^ 0x7B;
		constants[43] = 0x2B ^ 0;
		constants[44] = 108 + 151 - 137 + 41 ^ 52 + 17 - -54 + 20;
		constants[45] = 0x51 ^ 0x7C;
		constants[46] = 59 + 28 - -43 + 41 ^ 35 + 10 - -44 + 44;
		constants[47] = 68 + 76 - 66 + 68 ^ 126 + 113 - 52 + 2;
		constants[48] = 0x40 ^ 0x70;
		constants[49] = 130 + 27 - 149 + 153 ^ 117 + 99 - 113 + 41;
		constants[50] = 0x6E ^ 0x5C;
		constants[51] = 0xD ^ 0x6B ^ (0x7B ^ 0x2E);
		constants[52] = 0x2D ^ 0x19;
		constants[53] = 0xAE ^ 0x9B;
		constants[54] = 0x8F ^ 0xC3 ^ (0xDF ^ 0xA5);
		constants[55] = 0x61 ^ 0x56;
		constants[56] = 0x5E ^ 0x66;
		constants[57] = 35 + 114 - 104 + 207 ^ 116 + 25 - 11 + 67;
		constants[58] = 0xFE ^ 0xC4;
		constants[59] = 0xFF ^ 0xB9 ^ (0xBA ^ 0xC7);
		constants[60] = 0x3B ^ 0x64 ^ (0x61 ^ 0x2);
		constants[61] = 47 + 118 - 151 + 146 ^ 99 + 94 - 185 + 149;
		constants[62] = 0x65 ^ 0x16 ^ (0xD4 ^ 0x99);
		constants[63] = 0xC ^ 0x69 ^ (0x3B ^ 0x61);
		constants[64] = 0x93 ^ 0xB0 ^ (0x4F ^ 0x2C);
		constants[65] = 0x2 ^ 0x43;
		constants[66] = 0x65 ^ 0x2A ^ (0x10 ^ 0x1D);
		constants[67] = 72 + 105 - -14 + 11 ^ 50 + 133 - 110 + 64;
		constants[68] = 0x55 ^ 0x11;
		constants[69] = 0x67 ^ 0x22;
		constants[70] = 0x68 ^ 0x2E;
		constants[71] = 0x31 ^ 0x76;
		constants[72] = 0x1A ^ 0x39 ^ (0x2F ^ 0x44);
		constants[73] = 0x5A ^ 0x13;
	}
    /**
     * Reads the named resource as one BSON document and inserts it as a single document into the
     * named collection, after logging both names.
     */
    private void insert(String fileName, String collectionName) throws Exception {
        print(strings[constants[62]] + fileName + strings[constants[63]] + collectionName + strings[constants[64]]);
        core.getMongoConnection().getDatabase().getCollection(collectionName).insertOne(read(fileName));
    }

    /**
     * Reads the resource of the same name, turns it into a ServerSetting through readFromDocument,
     * and stores it with the server setting adapter.
     */
    private void createSetting(String settingName) throws Exception {
        print(strings[constants[65]] + settingName + strings[constants[66]]);
        core.getAdapterHandler().getServerSettingAdapter().createModel(new ServerSetting().readFromDocument(read(settingName)));
    }

    public static void print(String string) {
        System.out.println(string);
    }

    /**
     * Loads a classpath resource whose path is a fixed prefix plus fileName, then parses its full
     * text as JSON into a BSON Document. It does not use core, which is why getConfig can call it
     * on a fresh instance.
     */
    public Document read(String fileName) throws Exception {
        InputStream inputStream = getClass().getClassLoader().getResourceAsStream(strings[constants[67]] + fileName);
        // The charset name comes from the string table, and an unknown name makes this constructor
        // throw.
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, strings[constants[68]]);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String str;
        // readLine drops line endings, so each line is followed by a separator from the table
        // before parsing. The loop stops when readLine returns null at the end of the stream.
        while (isNonNull((str = bufferedReader.readLine()))) {
            stringBuilder.append(str).append(strings[constants[69]]);
        }
        // Document.parse throws if the joined text is not valid JSON, and read passes that
        // exception on to its caller.
        return Document.parse(String.valueOf(stringBuilder));
    }

    /**
     * Fills strings by calling each decoder in turn. Any entry whose decoder returns null stays
     * null.
     */
    private static void initStrings()
	{
		// The array length comes from constants[73], and the indices used in this method run
		// through constants[0] to constants[72].
		strings = new String[constants[73]];
		strings[constants[0]] = xorDecode("", "");
		strings[constants[1]] = decryptDigestKey("", "");
		strings[constants[2]] = decryptDes("", "");
		strings[constants[3]] = xorDecode("", "");
		strings[constants[4]] = xorDecode("", "");
		strings[constants[5]] = decryptDes("", "");
		strings[constants[6]] = xorDecode("", "");
		strings[constants[7]] = decryptDigestKey("", "");
		strings[constants[8]] = decryptDigestKey("", "");
		strings[constants[9]] = decryptDes("", "");
		strings[constants[10]] = decryptDes("", "");
		strings[constants[11]] = xorDecode("", "");
		strings[constants[12]] = decryptDes("", "");
		strings[constants[13]] = decryptDigestKey("", "");
		strings[constants[14]] = decryptDigestKey("", "");
		strings[constants[15]] = decryptDigestKey("", "");
		strings[constants[16]] = decryptDes("", "");
		strings[constants[17]] = xorDecode("", "");
		strings[constants[18]] = decryptDigestKey("", "");
		strings[constants[19]] = xorDecode("", "");
		strings[constants[20]] = decryptDigestKey("", "");
		strings[constants[21]] = decryptDigestKey("", "");
		strings[constants[22]] = decryptDes("", "");
		strings[constants[23]] = decryptDes("", "");
		strings[constants[24]] = xorDecode("", "");
		strings[constants[25]] = decryptDigestKey("", "");
		strings[constants[26]] = decryptDigestKey("", "");
		strings[constants[27]] = decryptDigestKey("", "");
		strings[constants[28]] = xorDecode("", "");
		strings[constants[29]] = decryptDigestKey("", "");
		strings[constants[30]] = decryptDes("", "");
		strings[constants[31]] = decryptDes("", "");
		strings[constants[32]] = decryptDigestKey("", "");
		strings[constants[33]] = decryptDes("", "");
		strings[constants[34]] = decryptDigestKey("", "");
		strings[constants[35]] = xorDecode("", "");
		strings[constants[36]] = decryptDigestKey("", "");
		strings[constants[37]] = decryptDigestKey("", "");
		strings[constants[38]] = decryptDigestKey("", "");
		strings[constants[39]] = decryptDes("", "");
		strings[constants[40]] = decryptDigestKey("", "");
		strings[constants[41]] = decryptDigestKey("", "");
		strings[constants[42]] = xorDecode("", "");
		strings[constants[43]] = xorDecode("", "");
		strings[constants[44]] = xorDecode("", "");
		strings[constants[45]] = xorDecode("", "");
		strings[constants[46]] = decryptDigestKey("", "");
		strings[constants[47]] = decryptDigestKey("", "");
		strings[constants[48]] = decryptDigestKey("", "");
		strings[constants[49]] = decryptDigestKey("", "");
		strings[constants[50]] = decryptDigestKey("", "");
		strings[constants[51]] = decryptDes("", "");
		strings[constants[52]] = xorDecode("", "");
		strings[constants[53]] = decryptDigestKey("", "");
		strings[constants[54]] = decryptDes("", "");
		strings[constants[55]] = xorDecode("", "");
		strings[constants[56]] = xorDecode("", "");
		strings[constants[57]] = decryptDes("", "");
		strings[constants[58]] = xorDecode("", "");
		strings[constants[59]] = decryptDes("", "");
		strings[constants[60]] = decryptDes("", "");
		strings[constants[61]] = xorDecode("", "");
		strings[constants[62]] = decryptDes("", "");
		strings[constants[63]] = xorDecode("", "");
		strings[constants[64]] = xorDecode("", "");
		strings[constants[65]] = decryptDigestKey("", "");
		strings[constants[66]] = decryptDes("", "");
		strings[constants[67]] = xorDecode("", "");
		strings[constants[68]] = decryptDes("", "");
		strings[constants[69]] = decryptDigestKey("", "");
		strings[constants[70]] = xorDecode("", "");
		strings[constants[71]] = decryptDigestKey("", "");
		strings[constants[72]] = decryptDes("", "");
	}
/**
 * A new Setup with no core is enough here, because read only uses the class loader and the static
 * tables.
 */
public static Document getConfig() throws Exception {
        return new Setup().read(strings[constants[0]]);
    }

}
