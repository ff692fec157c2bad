/*
 * Reads and updates replay records in a MySQL database through one shared connection held by a
 * single static instance. Table and column names, config keys and separators come from a static
 * string table that is indexed through an int table. A static block fills both tables before the
 * instance is built, because building it creates the connection from a config that is read through
 * those tables. Each database method connects, prepares one statement and reads at most the first
 * row. On any exception it prints the stack trace and returns a fixed fallback or nothing, and
 * getReplays resolves each stored id through getReplay.
 */
package net.galrevik.modules.replay;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.DatabaseConfig;
import net.galrevik.database.mysql.MySQLConnection;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bson.Document;

/**
 * All database access goes through the one mySqlConnection field, so every method of the shared
 * instance works against the same connection object.
 */
public class ReplayDatabaseProvider {

    /**
     * This initializer runs inside the constructor, so getDefaultDatabaseConfig reads strings and
     * intConstants at that moment; both arrays must already be filled, which the static block
     * guarantees only because it creates the instance last.
     */
    public final MySQLConnection mySqlConnection = new MySQLConnection(this.getDefaultDatabaseConfig());

    /**
     * Created eagerly during class initialization; if building the config or the connection
     * throws, class initialization fails and the class cannot be used.
     */
    public static final ReplayDatabaseProvider providerInstance;

    static {
        // the constant tables must be filled before the instance reads its config
        initIntConstants();
        // initStrings sizes its array from intConstants[63] and indexes it through the int table,
        // so it has to run after initIntConstants.
        initStrings();
        providerInstance = new ReplayDatabaseProvider();
    }

    /**
     * Returns the instance built at class load; there is no lazy creation, so repeated calls
     * return the same object.
     */
    public static ReplayDatabaseProvider getProviderInstance() {
        return providerInstance;
    }

    /**
     * Looks up a nested document in the core config by one key, then reads four strings and one
     * integer from it; the sixth constructor argument is a fixed string from the table rather than
     * a config value. A missing nested document leaves keyDocument null, so the first getString
     * call throws.
     */
    public DatabaseConfig getDefaultDatabaseConfig() {
        Document document = CloudBasedCore.getInstance().getConfig();
        Document keyDocument = document.get(strings[intConstants[20]], Document.class);
        return new DatabaseConfig(keyDocument.getString(strings[intConstants[21]]), keyDocument.getInteger(strings[intConstants[22]]),
                keyDocument.getString(strings[intConstants[23]]), keyDocument.getString(strings[intConstants[24]]),
                keyDocument.getString(strings[intConstants[25]]), strings[intConstants[26]]);
    }

    public boolean exist(String replayId) {
        // One id value from the table short-circuits without touching the database and returns the
        // same value as the failure path below.
        if (replayId.equals(strings[intConstants[0]])) return intConstants[0] != 0;
        try {
            mySqlConnection.connect();
            PreparedStatement preparedStatement = mySqlConnection.getPreparedStatement(strings[intConstants[1]]);
            // intConstants[1] is " ".length(), so the id binds to the first placeholder of the
            // query.
            preparedStatement.setString(intConstants[1], replayId);
            ResultSet resultSet = preparedStatement.executeQuery();
            // Existence means only that at least one row came back; the row's contents are never
            // read.
            final boolean result = resultSet.next();
            resultSet.close();
            preparedStatement.close();
            return result;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Reached only after an exception, giving the same fallback as the short-circuit above.
        return intConstants[0] != 0;
    }

    /**
     * Finds one row for the player's UUID string, reads a column that holds several replay ids
     * joined by a separator, and loads each id through getReplay.
     */
    public List<Replay> getReplays(BukkitAPIPlayer player) {
        try {
            mySqlConnection.connect();
            PreparedStatement preparedStatement = mySqlConnection.getPreparedStatement(strings[intConstants[2]]);
            preparedStatement.setString(intConstants[1], player.getUniqueId().toString());
            ResultSet resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                String result = resultSet.getString(strings[intConstants[3]]);
                resultSet.close();
                preparedStatement.close();
                // Each id is loaded in parallel and failed or unknown lookups, which come back as
                // null, are dropped. For example, if the column holds ids a, b and c and b has no
                // row, the list holds the replays for a and c. The ordered list collector keeps
                // them in stored order even though the stream is parallel.
                return Arrays.stream(result.split(strings[intConstants[4]])).parallel().map(this::getReplay).filter(replay -> replay != null).collect(Collectors.toList());
            }
            resultSet.close();
            preparedStatement.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // No row for the player and any exception both yield a new empty list rather than null, so
        // callers can iterate without a null check.
        return new ArrayList<>();
    }

    /**
     * Reads the first row for the id and maps nine of its columns into a Replay; any parse or
     * lookup failure inside is caught and turns into null.
     */
    public Replay getReplay(String replayId) {
        try {
            mySqlConnection.connect();
            PreparedStatement preparedStatement = mySqlConnection.getPreparedStatement(strings[intConstants[6]]);
            preparedStatement.setString(intConstants[1], replayId);
            ResultSet resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                final String lastViewUUIUD = resultSet.getString(strings[intConstants[7]]);
                final String watchedById = resultSet.getString(strings[intConstants[8]]);
                final String name = resultSet.getString(strings[intConstants[9]]);
                final String description = resultSet.getString(strings[intConstants[10]]);
                // The date column is read as a string and parsed into a long, so a non-numeric
                // value throws NumberFormatException and the method returns null.
                final long date = Long.parseLong(resultSet.getString(strings[intConstants[11]]));
                // The column is read as an int and widened to long, so values above the int range
                // cannot be stored here.
                final long seconds = resultSet.getInt(strings[intConstants[12]]);
                final int importantLevel = resultSet.getInt(strings[intConstants[13]]);
                // A sentinel string in the column means never viewed and maps to -intConstants[1],
                // that is -1; otherwise the text is parsed, so "12345" becomes 12345L.
                final long lastViewDate = lastViewUUIUD.equals(strings[intConstants[14]]) ? -intConstants[1] : Long.parseLong(lastViewUUIUD);
                // A sentinel string means no watcher and yields a null UUID; any other text must
                // be a valid UUID, or UUID.fromString throws and the method returns null.
                final UUID watchedByUUID = watchedById.equals(strings[intConstants[15]]) ? null : UUID.fromString(watchedById);
                // replaceAll treats the first table string as a regular expression and the second
                // as a replacement pattern, so characters special to regular expressions in either
                // change the result. A null value in that column throws here and makes the method
                // return null.
                Replay replay = new Replay(name, description, date, seconds, importantLevel, lastViewDate, watchedByUUID, resultSet.getInt(strings[intConstants[16]]) ,resultSet.getString(strings[intConstants[17]]).replaceAll(strings[intConstants[18]], strings[intConstants[19]]));
                resultSet.close();
                preparedStatement.close();
                return replay;
            }
            resultSet.close();
            preparedStatement.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Covers both a missing row and any exception; getReplays relies on this null to filter
        // the entry out.
        return null;
    }

    /**
     * The level binds to the first placeholder and the replay id to the second. The update count
     * is ignored, so an id that matches no row changes nothing and reports nothing.
     */
    public void setImportantLevel(String replayId, int importantLevel) {
        try {
            mySqlConnection.connect();
            PreparedStatement preparedStatement = mySqlConnection.getPreparedStatement(strings[intConstants[5]]);
            preparedStatement.setInt(intConstants[1], importantLevel);
            preparedStatement.setString(intConstants[2], replayId);
            preparedStatement.executeUpdate();
            preparedStatement.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }



    /**
     * Both arrays are declared without initializers, so these declarations, which come after the
     * static block in the source, do not reset the values that block already stored.
     */
    private static int[] intConstants;
    private static String[] strings;
    /**
     * Fills 64 entries from constant expressions. They serve as indexes into strings, JDBC
     * parameter indexes, the cipher mode and the digest length used by des, so changing one entry
     * changes every use that reads it.
     */
    private static void initIntConstants() {
        intConstants = new int[64];
        intConstants[0] = (0xA4 ^ 0x8a) & ~(0xAA ^ 0x84);
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0x73 ^ 0x77;
        intConstants[5] = 0x1C ^ 0x19;
        intConstants[6] = 91 + 142 - 185 + 108 ^ 84 + 50 - 74 + 94;
        intConstants[7] = 13 ^ 0x56 ^ 0xC1 ^ 0x9D;
        intConstants[8] = 2 ^ 0xa;
        intConstants[9] = 0x7B ^ 0x72;
        intConstants[10] = 0x3A ^ 0x2D ^ 0x7F ^ 0x62;
        intConstants[11] = 43 + 41 - 74 + 127 ^ 3 + 20 - -15 + 92;
        intConstants[12] = 0xB4 ^ 0xb8;
        intConstants[13] = 0x49 ^ 0x44;
        intConstants[14] = 4 ^ 0x5f ^ 0x40 ^ 0x15;
        intConstants[15] = 0xCE ^ 0xC1;
        intConstants[16] = 16 ^ 0;
        intConstants[17] = 72 + 51 - 31 + 98 ^ 129 + 166 - 256 + 136;
        intConstants[18] = 0xB5 ^ 0xA7;
        intConstants[19] = 62 + 8 - 65 + 136 ^ 109 + 14 - 107 + 142;
        intConstants[20] = 87 + 106 - 105 + 80 ^ 185 + 97 - 181 + 87;
        intConstants[21] = 200 + 151 - 295 + 154 ^ 15 + 85 - -46 + 53;
        intConstants[22] = 0x31 ^ 0x27;
        intConstants[23] = 0x3E ^ 0x62 ^ 0xE2 ^ 0xA9;
        intConstants[24] = 13 ^ 0x42 ^ 0x43 ^ 0x14;
        intConstants[25] = 29 ^ 0x70 ^ 0xA ^ 0x7e;
        intConstants[26] = 0x8 ^ 0x6b ^ 0xc3 ^ 0xba;
        intConstants[27] = 0x62 ^ 0x79;
        intConstants[28] = 0x81 ^ 0x99 ^ 0xB2 ^ 0x89;
        intConstants[29] = 95 + 0 - 27 + 106 ^ 123 + 127 - 126 + 18;
        intConstants[30] = 0x2B ^ 0x37;
        intConstants[31] = 0x5A ^ 7 ^ 0x3A ^ 0x7a;
        intConstants[32] = 0x36 ^ 0x28;
        intConstants[33] = 47 + 45 - -19 + 80 ^ 22 + 116 - 93 + 115;
        intConstants[34] = 28 ^ 0x3F ^ "  ".length();
        intConstants[35] = 0x83 ^ 0xA1;
        intConstants[36] = 0x52 ^ 0x76;
        intConstants[37] = 0xB3 ^ 0x96;
        intConstants[38] = 0x44 ^ 0x7a ^ 0x6b ^ 0x73;
        intConstants[39] = 0x71 ^ 0x5b ^ 0x21 ^ 0x2c;
        intConstants[40] = 0x6f ^ 0x39 ^ 0x35 ^ 0x4b;
        intConstants[41] = 0x21 ^ 0x27 ^ 0x85 ^ 0xAA;
        intConstants[42] = 13 ^ 0x1E ^ 0x36 ^ 0xF;
        intConstants[43] = 49 + 43 - 77 + 135 ^ 177 + 59 - 178 + 131;
        intConstants[44] = 0xB4 ^ 0x98;
        intConstants[45] = 0x6B ^ 0x36 ^ 0x46 ^ 0x36;
        intConstants[46] = 0xB3 ^ 0x9D;
        intConstants[47] = 0x72 ^ 0x48 ^ 0xF ^ 0x1A;
        intConstants[48] = 0x4F ^ 0x18 ^ 4 ^ 0x63;
        intConstants[49] = 96 + 3 - 92 + 161 ^ 48 + 6 - -14 + 85;
        intConstants[50] = 4 ^ 0x36;
        intConstants[51] = 0xEC ^ 0x8C ^ 0x18 ^ 0x4B;
        intConstants[52] = 0x4C ^ 3 ^ 0x6F ^ 0x14;
        intConstants[53] = 0x34 ^ 0x50 ^ 0xc3 ^ 0x92;
        intConstants[54] = 27 + 29 - -65 + 7 ^ 58 + 104 - 105 + 125;
        intConstants[55] = 0x3c ^ 0xb;
        intConstants[56] = 0xC9 ^ 0xC6 ^ 0x4A ^ 0x7D;
        intConstants[57] = 0x6A ^ 0x29 ^ 0xD0 ^ 0xAA;
        intConstants[58] = 0xE9 ^ 0xC0 ^ 0x8D ^ 0x9E;
        intConstants[59] = 47 + 6 - -88 + 42 ^ 113 + 106 - 95 + 16;
        intConstants[60] = 91 + 93 - 66 + 46 ^ 48 + 112 - 97 + 89;
        intConstants[61] = 0xBF ^ 0x82;
        intConstants[62] = 0xE ^ 0x30;
        intConstants[63] = 0x6B ^ 0x54;
    }
    private static void initStrings() {
        // The array length comes from intConstants[63], so every index written below must be
        // smaller than that value or initialization throws ArrayIndexOutOfBoundsException.
        strings = new String[intConstants[63]];
        // Each entry is produced by one of three decoders; a des or desOverload failure stores
        // null, and any later use of that entry then fails where it is read.
        strings[intConstants[0]] = xor("", "");
        strings[intConstants[1]] = xor("", "");
        strings[intConstants[2]] = des("", "");
        strings[intConstants[3]] = des("", "");
        strings[intConstants[4]] = des("", "");
        strings[intConstants[5]] = desOverload("", "");
        strings[intConstants[6]] = desOverload("", "");
        strings[intConstants[7]] = desOverload("", "");
        strings[intConstants[8]] = desOverload("", "");
        strings[intConstants[9]] = xor("", "");
        strings[intConstants[10]] = xor("", "");
        strings[intConstants[11]] = xor("", "");
        strings[intConstants[12]] = xor("", "");
        strings[intConstants[13]] = xor("", "");
        strings[intConstants[14]] = desOverload("", "");
        strings[intConstants[15]] = des("", "");
        strings[intConstants[16]] = xor("", "");
        strings[intConstants[17]] = desOverload("", "");
        strings[intConstants[18]] = desOverload("", "");
        strings[intConstants[19]] = des("", "");
        strings[intConstants[20]] = des("", "");
        strings[intConstants[21]] = xor("", "");
        strings[intConstants[22]] = des("", "");
        strings[intConstants[23]] = xor("", "");
        strings[intConstants[24]] = xor("", "");
        strings[intConstants[25]] = desOverload("", "");
        strings[intConstants[26]] = des("", "");
        strings[intConstants[27]] = des("", "");
        strings[intConstants[30]] = des("", "");
        strings[intConstants[31]] = xor("", "");
        strings[intConstants[32]] = desOverload("", "");
        strings[intConstants[33]] = des("", "");
        strings[intConstants[29]] = xor("", "");
        strings[intConstants[34]] = desOverload("", "");
        strings[intConstants[35]] = xor("", "");
        strings[intConstants[28]] = desOverload("", "");
        strings[intConstants[36]] = des("", "");
        strings[intConstants[37]] = desOverload("", "");
        strings[intConstants[38]] = desOverload("", "");
        strings[intConstants[39]] = desOverload("", "");
        strings[intConstants[40]] = xor("", "");
        strings[intConstants[41]] = xor("", "");
        strings[intConstants[42]] = xor("", "");
        strings[intConstants[43]] = xor("", "");
        strings[intConstants[44]] = des("", "");
        strings[intConstants[45]] = xor("", "");
        strings[intConstants[46]] = desOverload("", "");
        strings[intConstants[47]] = des("", "");
        strings[intConstants[48]] = des("", "");
        strings[intConstants[49]] = desOverload("", "");
        strings[intConstants[50]] = des("", "");
        strings[intConstants[51]] = desOverload("", "");
        strings[intConstants[52]] = xor("", "");
        strings[intConstants[53]] = xor("", "");
        strings[intConstants[54]] = xor("", "");
        strings[intConstants[55]] = des("", "");
        strings[intConstants[56]] = desOverload("", "");
        strings[intConstants[57]] = desOverload("", "");
        strings[intConstants[58]] = des("", "");
        strings[intConstants[59]] = xor("", "");
        strings[intConstants[60]] = xor("", "");
        strings[intConstants[61]] = des("", "");
        strings[intConstants[62]] = desOverload("", "");
    }

    // Base64-decodes the input and XORs it char by char with the repeating key
    private static String xor(String obj, final String key) {
        // The input is Base64-decoded to bytes and then read as UTF-8 text, so the XOR below works
        // on chars and not on raw bytes.
        String decoded = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        char[] chars = decoded.toCharArray();
        int length = chars.length;

        for(int index = intConstants[0]; index < length; ++index) {
            char c = chars[index];
            // The key position wraps through the modulo. For example, decoded text "abc" with key
            // "xy" gives a^x, b^y and c^x.
            builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }

        return String.valueOf(builder);
    }

    // DES decryption with the first 8 bytes of the key's digest
    private static String des(String obj, String key) {
        try {
            // The digest is cut to intConstants[8] bytes to form the key;
            // Cipher.getInstance("DES") uses the provider's default mode and padding.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], keySpec);
            // Like xor, the input is Base64 text; the decrypted bytes are read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            // Any failure, including a bad padding or an unknown algorithm, prints the trace and
            // returns null instead of throwing, so class initialization continues with a null
            // entry.
            return null;
        }
    }

    /**
     * Follows the same steps as des, except that the whole digest is used as the key and the
     * algorithm names come from the literals passed here; it also returns null on any failure.
     */
    private static String desOverload(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

}
