/*
 * Runs one chat message through a fixed pipeline that first rewrites it and then decides whether
 * it should be blocked. The two rewriting steps swap individual tokens using maps from the shared
 * ChatModule. The caps step lowercases shouting. The spam, advertisement and word checks each may
 * set block and send the player a prefixed notice. All separators, permission nodes, task keys and
 * notice texts come from a static string table that is decoded once when the class loads, and the
 * mutable message and block fields carry the result out through their getters.
 */
package net.galrevik.modules.chat.actions.filter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.chat.ChatModule;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.StringUtils;

public class ChatFilterAction implements IModuleAction {

    /**
     * Holds 15 decoded strings that are looked up by index through intConstants.
     */
    private static String[] stringTable;
    /**
     * Each slot i holds the value i, so intConstants[n] is simply n wherever it is used.
     */
    private static int[] intConstants;

    static {
        // Must run before initStringTable, which both sizes and indexes its array through
        // intConstants and would throw a NullPointerException if this array were not yet filled.
        initIntConstants();
        initStringTable();
    }

    private static void initIntConstants() {
        intConstants = new int[16];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
        intConstants[9] = 9;
        intConstants[10] = 10;
        intConstants[11] = 11;
        intConstants[12] = 12;
        intConstants[13] = 13;
        intConstants[14] = 14;
        intConstants[15] = 15;
    }

    // Decodes the encoded string table once at class load
    private static void initStringTable() {
        // Sized by intConstants[15], which is 15, so the valid indices are 0 to 14. A helper that
        // throws leaves null in its slot.
        stringTable = new String[intConstants[15]];
        stringTable[intConstants[0]] = decryptDesWithDigest("", "");
        stringTable[intConstants[1]] = decryptDesWithDigest("", "");
        stringTable[intConstants[2]] = decryptDesWithDigest("", "");
        stringTable[intConstants[3]] = decryptDes("", "");
        stringTable[intConstants[4]] = decryptDesWithDigest("", "");
        stringTable[intConstants[5]] = decryptDes("", "");
        stringTable[intConstants[6]] = xorDecode("", "");
        stringTable[intConstants[7]] = decryptDesWithDigest("", "");
        stringTable[intConstants[8]] = decryptDesWithDigest("", "");
        stringTable[intConstants[9]] = xorDecode("", "");
        stringTable[intConstants[10]] = decryptDesWithDigest("", "");
        stringTable[intConstants[11]] = decryptDesWithDigest("", "");
        stringTable[intConstants[12]] = decryptDesWithDigest("", "");
        stringTable[intConstants[13]] = decryptDesWithDigest("", "");
        stringTable[intConstants[14]] = decryptDes("", "");
    }

    @Getter
    private final APIPlayer apiPlayer;
    @Getter
    private final ChatModule chatModule;
    /**
     * Overwritten in place by checkCommands, replaceWords and checkCaps, so each later step sees
     * the earlier steps' output.
     */
    @Setter
    @Getter
    private String message;
    /**
     * Nothing in this class sets it back to false, so once any check sets it, it stays true for
     * this instance.
     */
    @Getter
    @Setter
    private boolean block;

    public ChatFilterAction(APIPlayer apiPlayer, String message) {
        this.apiPlayer = apiPlayer;
        this.message = message;
        this.chatModule = ChatModule.getInstance();
    }

    /**
     * Returns -1, 0 or 1. If either argument is NaN, both comparisons are false and the result is
     * 1.
     */
    private static int compareDoubles(double a, double b) {
        if (a < b) return -1;
        else if (a == b) return 0;
        return 1;
    }

    private static boolean isNegative(int value) {
        return value < 0;
    }

    private static boolean isLessThan(int i, int length) {
        return i < length;
    }

    /**
     * Hashes the key with the digest and uses the whole hash as the cipher key. It inits the
     * cipher with mode 2, which is Cipher.DECRYPT_MODE, and decrypts the Base64-decoded input as
     * UTF-8. Any exception is printed and null is returned.
     */
    private static String decryptDesWithDigest(String encryptedText, String secretKey) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            SecretKeySpec spec = new SecretKeySpec(digest.digest(secretKey.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encryptedText, String secretKey) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            // DES keys are 8 bytes, so the digest is cut to its first intConstants[8] = 8 bytes.
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(digest.digest(secretKey.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input and then XORs each character with the key character at the same
     * position, wrapping around the key.
     */
    private static String xorDecode(String encodedText, String key) {
        encodedText = new String(Base64.getDecoder().decode(encodedText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder buffer = new StringBuilder();
        int pos = intConstants[0];
        for (char c : encodedText.toCharArray()) {
            // With a 3-character key, characters at positions 0, 1, 2 and 3 use key characters 0,
            // 1, 2 and 0.
            buffer.append((char) (c ^ key.toCharArray()[pos % key.toCharArray().length]));
            pos++;
        }
        return buffer.toString();
    }

    /**
     * Splits on one separator and rejoins with another. Each token whose lowercase form is a
     * false-commands key is replaced by that key's mapped string.
     */
    private void checkCommands() {
        StringBuilder buffer = new StringBuilder();
        for (String s : message.split(stringTable[intConstants[0]])) {
            // The joiner is added only once the buffer has content, so leading empty tokens
            // disappear. For example, the tokens "" and "a" give "a" with no separator.
            if (!buffer.toString().isEmpty()) buffer.append(stringTable[intConstants[1]]);
            if (chatModule.getFalseCommands().containsKey(s.toLowerCase())) {
                s = chatModule.getFalseCommands().getString(s.toLowerCase());
            }
            buffer.append(s);
        }
        this.message = buffer.toString();
    }

    private void replaceWords() {
        StringBuilder buffer = new StringBuilder();
        for (String s : message.split(stringTable[intConstants[2]])) {
            if (!buffer.toString().isEmpty()) buffer.append(stringTable[intConstants[3]]);
            if (chatModule.getReplaceWords().containsKey(s.toLowerCase())) {
                s = chatModule.getReplaceWords().getString(s.toLowerCase());
            }
            buffer.append(s);
        }
        this.message = buffer.toString();
    }

    /**
     * A message is lowercased only if it is at least 5 characters long, is not whitelisted as a
     * whole, and is at least 65 percent uppercase.
     */
    private void checkCaps() {
        if (isLessThan(message.length(), intConstants[5])) return;
        if (chatModule.getWhiteList().contains(message.toLowerCase())) return;
        // Exactly 65.0 compares as 0, which is not negative, so that message is still lowercased.
        // A message at 64.9 returns here unchanged.
        if (isNegative(compareDoubles(StringUtils.getUppercasePercentage(message), 65.0))) return;
        message = message.toLowerCase();
    }

    private void checkWords() {
        if (apiPlayer.hasPermission(stringTable[intConstants[4]])) return;
        for (String s : message.split(stringTable[intConstants[5]])) {
            s = s.toLowerCase();
            // A whitelisted token is skipped even if it is also on the blacklist.
            if (chatModule.getWhiteList().contains(s)) continue;
            if (chatModule.getBlackList().contains(s)) {
                block = true;
                apiPlayer.sendMessage(apiPlayer.getPrefix() + stringTable[intConstants[6]]);
                return;
            }
        }
    }

    private void checkAdvertisement() {
        if (apiPlayer.hasPermission(stringTable[intConstants[7]])) return;
        words:
        for (String s : message.split(stringTable[intConstants[8]])) {
            s = s.toLowerCase();
            // If any sub-part of a token is whitelisted, the labelled continue skips the whole
            // token.
            for (String value : s.split(stringTable[intConstants[9]])) {
                if (chatModule.getWhiteList().contains(value)) continue words;
            }
            if (chatModule.getWhiteList().contains(s)) continue;
            // The IP and advert patterns match anywhere in the token via find, while the
            // advertisements set needs an exact lowercased token.
            if (chatModule.getIpPattern().matcher(s).find() || chatModule.getAdvertPattern().matcher(s).find() || chatModule.getAdvertisements().contains(s)) {
                block = true;
                apiPlayer.sendMessage(apiPlayer.getPrefix() + stringTable[intConstants[10]]);
                return;
            }
        }
    }

    private void checkSpam() {
        if (apiPlayer.hasPermission(stringTable[intConstants[11]])) return;
        // When the task is not blocked, the message passes and use(15L) is recorded. Only a
        // message sent while it is still blocked is stopped here.
        if (!apiPlayer.getDelayedActionTask(stringTable[intConstants[12]]).isBlocked()) {
            apiPlayer.getDelayedActionTask(stringTable[intConstants[13]]).use(15L);
        } else {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + stringTable[intConstants[14]]);
            // intConstants[1] is 1, so this always sets block to true.
            block = intConstants[1] != 0;
        }
    }

    @Override
    public void perform() {
        // Rewrites run first so the checks inspect the final text. No check looks at block before
        // running, so one message can get the spam, advertisement and word notices together, and
        // checkSpam records use even for a message a later check blocks.
        checkCommands();
        replaceWords();
        checkCaps();
        checkSpam();
        checkAdvertisement();
        checkWords();
    }
}
