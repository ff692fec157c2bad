/*
 * Looks up a player by name, asks the anti-alt module whether that player's UUID belongs to an
 * alt, and reports the answer to the requesting player as a framed block of chat lines. All
 * message text comes from a static string table that is filled once at class load by three
 * decoders. Integer literals are read from a static constants table, which is built first.
 * Equality, hashing and the string form all cover the same three fields. perform needs a non-null
 * targetName, because it lowercases it before anything else.
 */
package net.galrevik.modules.antialt.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import lombok.Setter;
import net.galrevik.database.commons.Finder;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.antialt.AntiAltModule;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

@Data
public class CheckAltAction implements IModuleAction {

    /**
     * Holds twelve decoded texts. Code reads them through constants indices, so
     * strings[constants[k]] for k from 4 up is slot k minus 2.
     */
    private static String[] strings;
    /**
     * Read-only after initConstants. Index 0 holds 0 and index 1 holds 1, so constants[1] !=
     * constants[0] is true and constants[1] != constants[1] is false.
     */
    private static int[] constants;

    static {
        // This order is required because initStrings sizes and indexes its array through
        // constants, which would still be null otherwise.
        initConstants();
        initStrings();
    }

    private final APIPlayer apiPlayer;
    private final String targetName;
    @Setter
    private APIPlayer targetApiPlayer;

    @Override
    public void perform() {
        // The lowercased name is used for both the existence check and the UUID lookup, so the two
        // always agree on case.
        String name = targetName.toLowerCase();
        // A boolean is turned into 1 or 0 and isZero tests for 0, so this branch runs exactly when
        // no stored player matches the name. The sender then gets a single prefixed message and
        // nothing else happens.
        if (isZero(Core.getInstance().getAdapterHandler().getPlayerAdapter().exists(Finder.stringFinder(strings[constants[0]], name)) ? constants[1] : constants[0])) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + strings[constants[1]]);
            return;
        }
        // The second argument always evaluates to false.
        UUID targetUUID = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(name, constants[0] != constants[0]);
        APIPlayer targetPlayer = Core.getInstance().getAPIPlayer(targetUUID);
        // The reply is sent from the callback, so the chat lines appear only when isAlt delivers
        // its result.
        Core.getInstance().getModuleHandler().get(AntiAltModule.class).isAlt(targetUUID, (alt) -> {
            apiPlayer.sendMessage(apiPlayer.getMessageSplitter());
            apiPlayer.sendMessage(strings[constants[8]] + apiPlayer.getArrow() + strings[constants[9]] + targetPlayer.getName());
            // isNonZero(alt ? 1 : 0) is true when alt is true. That picks the text in slot 10, and
            // otherwise the text in slot 11.
            apiPlayer.sendMessage(strings[constants[10]] + apiPlayer.getArrow() + strings[constants[11]] + (isNonZero(alt ? constants[1] : constants[0]) ? strings[constants[12]] : strings[constants[13]]));
            apiPlayer.sendMessage(apiPlayer.getMessageSplitter());
        });
    }

    @Override
    public boolean equals(Object o) {
        // Returns true for the same reference. The following checks return false on a non-instance
        // or on a subclass whose canEqual rejects this object.
        if (isSame(o, this)) return constants[1] != constants[0];
        if (isZero(o instanceof CheckAltAction ? constants[1] : constants[0])) return constants[1] != constants[1];
        CheckAltAction other = (CheckAltAction) o;
        // Asking the other object's canEqual keeps equals symmetric when a subclass narrows
        // equality.
        if (isZero(other.canEqual(this) ? constants[1] : constants[0])) return constants[1] != constants[1];
        Object this$apiPlayer = this.getApiPlayer();
        Object other$apiPlayer = other.getApiPlayer();
        // Two null fields count as equal, a null and a non-null field do not, and two non-null
        // fields are compared with equals. The same pattern repeats for each field.
        if (isNull(this$apiPlayer)) {
            if (isNotNull(other$apiPlayer)) return constants[1] != constants[1];
        } else if (isZero(this$apiPlayer.equals(other$apiPlayer) ? constants[1] : constants[0])) return constants[1] != constants[1];
        Object this$targetName = this.getTargetName();
        Object other$targetName = other.getTargetName();
        if (isNull(this$targetName)) {
            if (isNotNull(other$targetName)) return constants[1] != constants[1];
        } else if (isZero(this$targetName.equals(other$targetName) ? constants[1] : constants[0])) return constants[1] != constants[1];
        Object this$targetApiPlayer = this.getTargetApiPlayer();
        Object other$targetApiPlayer = other.getTargetApiPlayer();
        if (isNull(this$targetApiPlayer)) {
            if (isNotNull(other$targetApiPlayer)) return constants[1] != constants[1];
        } else if (isZero(this$targetApiPlayer.equals(other$targetApiPlayer) ? constants[1] : constants[0])) return constants[1] != constants[1];
        return constants[1] != constants[0];
    }

    private static boolean isNotNull(Object other$apiPlayer) {
        return other$apiPlayer != null;
    }

    private static boolean isNull(Object this$apiPlayer) {
        return this$apiPlayer == null;
    }

    private static boolean isSame(Object o, Object o1) {
        return o == o1;
    }

    private static boolean isZero(int i) {
        return i == constants[0];
    }

    private static boolean isNonZero(int alt) {
        return alt != constants[0];
    }

    protected boolean canEqual(final Object other) {
        return other instanceof CheckAltAction;
    }

    @Override
    public int hashCode() {
        // The prime is 59, the seed is 1, and each null field adds 43. With all three fields null
        // the result is ((1*59+43)*59+43)*59+43 = 357642.
        int PRIME = constants[2];
        int result = constants[1];
        Object $apiPlayer = this.getApiPlayer();
        result = result * PRIME + (isNull($apiPlayer) ? constants[3] : $apiPlayer.hashCode());
        Object $targetName = this.getTargetName();
        result = result * PRIME + (isNull($targetName) ? constants[3] : $targetName.hashCode());
        Object $targetApiPlayer = this.getTargetApiPlayer();
        result = result * PRIME + (isNull($targetApiPlayer) ? constants[3] : $targetApiPlayer.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Slots 2 to 5 of the string table frame the three field values in order.
        return strings[constants[4]] + this.getApiPlayer() + strings[constants[5]] + this.getTargetName() + strings[constants[6]] + this.getTargetApiPlayer() + strings[constants[7]];
    }

    private static void initConstants() {
        // Indices 4 to 14 hold 2 to 12, which remaps indices into the string table. Index 14 holds
        // 12, which is the table size.
        constants = new int[15];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 59;
        constants[3] = 43;
        constants[4] = 2;
        constants[5] = 3;
        constants[6] = 4;
        constants[7] = 5;
        constants[8] = 6;
        constants[9] = 7;
        constants[10] = 8;
        constants[11] = 9;
        constants[12] = 10;
        constants[13] = 11;
        constants[14] = 12;
    }

    private static void initStrings() {
        // Slots 0 to 11 are filled, and each slot is taken by exactly one decoder call.
        strings = new String[constants[14]];
        strings[constants[0]] = decodeXor("", "");
        strings[constants[1]] = decodeXor("", "");
        strings[constants[4]] = decryptAes("", "");
        strings[constants[5]] = decodeXor("", "");
        strings[constants[6]] = decodeXor("", "");
        strings[constants[7]] = decodeXor("", "");
        strings[constants[8]] = decodeXor("", "");
        strings[constants[9]] = decodeXor("", "");
        strings[constants[10]] = decryptDes("", "");
        strings[constants[11]] = decryptDes("", "");
        strings[constants[12]] = decryptAes("", "");
        strings[constants[13]] = decryptDes("", "");
    }

    private static String decodeXor(String data, String pass) {
        // The Base64 input is decoded to bytes and read as UTF-8 before the XOR, so the key works
        // on chars, not raw bytes.
        String encrypted = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] key = pass.toCharArray();

        int keyPointer = constants[0];
        // The key repeats cyclically. With a two-char key, the third char is XORed with key[2 %
        // 2], which is key[0].
        for(char encryptedChar : encrypted.toCharArray()) {
            // Perform a bitwise XOR operation between the encrypted string character and the corresponding key character,
            // then append the result to the decrypted string.
            decrypted.append((char) (encryptedChar ^ key[keyPointer % key.length]));
            // Moves the key pointer to the next character.
            keyPointer++;
        }

        return decrypted.toString();
    }

    private static String decryptAes(String encrypted, String pass) {
        try {
            // The digest of the password bytes becomes the raw key. Algorithm names come from the
            // string arguments shown.
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(pass.getBytes(StandardCharsets.UTF_8)), "");

            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);

        } catch (Exception e) {
            // Any failure prints the stack trace and gives null, so that slot of the string table
            // holds null.
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String encrypted, String pass) {
        try {
            // A DES key is 8 bytes, so the digest is cut to constants[10], which is 8.
            // Arrays.copyOf would pad a shorter digest with zero bytes.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(pass.getBytes(StandardCharsets.UTF_8)), constants[10]), "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
