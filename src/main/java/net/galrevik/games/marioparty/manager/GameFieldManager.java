/*
 * Builds a game board from server settings. The constructor fetches a location collection through
 * a lookup built from two table strings, then turns each stored sub-document into a GameField kept
 * in a map keyed by its id. Start, end and single fields are read back from that map, and the end
 * field is found through fieldCount. Equality and hashing cover fieldCount, the location
 * collection and the map. The strings these steps use come from a static table that is filled once
 * when the class loads, and the integer table must be filled before it.
 */
package net.galrevik.games.marioparty.manager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.locations.utils.LocationCollection;
import net.galrevik.games.marioparty.MarioParty;
import net.galrevik.games.marioparty.utils.GameField;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.utils.common.CastUtils;

import org.bson.Document;

public class GameFieldManager {

    @Getter
    private final LocationCollection locationCollection;

    @Getter
    private final HashMap<Integer, GameField> fields;

    @Setter
    @Getter
    private int fieldCount = 0;

    public GameFieldManager() {
        this.locationCollection = Core.getInstance().getAdapterHandler().getLocationAdapter().getModel(Finder.stringFinder(stringConstants[0], stringConstants[1]));
        this.fields = new HashMap<>();
        // Runs last so that the map it fills already exists.
        this.loadFields();
    }

    private void loadFields() {
        this.fields.clear();
        List<org.bson.Document> documents = CastUtils.getSubDocumentList(stringConstants[2], MarioParty.getInstance().getServerSetting().getData());
        // With 10 documents this gives 9, so getEndField looks up id 9. That matches only if ids
        // run from 0 without gaps. An empty list gives -1, and getEndField then returns null.
        this.fieldCount = documents.size() - 1;
        documents.forEach(document -> {
            // A repeated id makes the later document replace the earlier one, but fieldCount still
            // counts both documents.
            this.fields.put(CastUtils.getInteger(stringConstants[7], document), new GameField().readFromDocument(document));
        });
    }

    public GameField getStartField() {
        return this.fields.get(0);
    }

    public GameField getField(int id) {
        return this.fields.get(id);
    }

    public GameField getEndField() {
        return this.fields.get(this.fieldCount);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof GameFieldManager)) {
            return false;
        }
        GameFieldManager other = (GameFieldManager) object;
        // Also asks the other object whether it accepts this one, so a subclass that overrides
        // canEqual keeps the comparison symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        if (this.getFieldCount() != other.getFieldCount()) {
            return false;
        }
        Object thisLocationCollection = this.getLocationCollection();
        Object otherLocationCollection = other.getLocationCollection();
        if (thisLocationCollection == null) {
            if (otherLocationCollection != null) {
                return false;
            }
        } else if (!thisLocationCollection.equals(otherLocationCollection)) {
            return false;
        }
        Object thisFields = this.getFields();
        Object otherFields = other.getFields();
        if (thisFields == null) {
            if (otherFields != null) {
                return false;
            }
        } else if (!thisFields.equals(otherFields)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof GameFieldManager;
    }

    @Override
    public int hashCode() {
        final int prime = 59;
        // For fieldCount 9 the first step gives 1*59+9 = 68; a null member adds 43 in place of its
        // hash.
        int result = 1;
        result = result * prime + this.getFieldCount();
        Object locationCollection = this.getLocationCollection();
        result = result * prime + (locationCollection == null ? 43 : locationCollection.hashCode());
        Object fields = this.getFields();
        result = result * prime + (fields == null ? 43 : fields.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return stringConstants[3] + this.getLocationCollection()
                + stringConstants[4] + this.getFields()
                + stringConstants[5] + this.getFieldCount()
                + stringConstants[6];
    }

    private static String[] stringConstants;
    private static int[] intConstants;

    private static void initIntConstants() {
        intConstants = new int[11];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 59;
        intConstants[4] = 43;
        intConstants[5] = 3;
        intConstants[6] = 4;
        intConstants[7] = 5;
        intConstants[8] = 6;
        intConstants[9] = 7;
        intConstants[10] = 8;
    }

    // Fills the string table from its encoded forms
    private static void initStringConstants() {
        // Uses intConstants[10], so it depends on initIntConstants having run first.
        stringConstants = new String[intConstants[10]];
        stringConstants[intConstants[0]] = decryptDes("", "");
        stringConstants[intConstants[1]] = decryptCipher("", "");
        stringConstants[intConstants[2]] = xorDecode("", "");
        stringConstants[intConstants[5]] = xorDecode("", "");
        stringConstants[intConstants[6]] = decryptDes("", "");
        stringConstants[intConstants[7]] = xorDecode("", "");
        stringConstants[intConstants[8]] = decryptDes("", "");
        stringConstants[intConstants[9]] = decryptCipher("", "");
    }

    static {
        // Order matters: the string helpers read intConstants for table indexes, the cipher mode
        // and the key length.
        initIntConstants();
        initStringConstants();
    }

    private static String decryptDes(String data, String key) {
        try {
            // The key is a digest of the key text cut or padded to 8 bytes by Arrays.copyOf, since
            // a DES key takes 8 bytes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(java.security.MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE; the Base64 text is decoded to bytes before decryption
            // and read back as UTF-8.
            cipher.init(intConstants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure prints the stack trace and returns null, so that table entry stays null.
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptCipher(String data, String key) {
        try {
            // Uses the full digest as the key, with no resizing.
            SecretKeySpec secretKey = new SecretKeySpec(java.security.MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the data, then XORs each character with the key characters in a repeating
     * cycle. Exceptions are not caught here and pass to the caller.
     */
    private static String xorDecode(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int charIndex = 0;
        for (char dataChar : data.toCharArray()) {
            // The key index wraps around: with a 3-character key, data character 4 uses key
            // character 4 % 3 = 1.
            stringBuilder.append((char) (dataChar ^ keyChars[charIndex++ % keyChars.length]));
        }
        return String.valueOf(stringBuilder);
    }

}
