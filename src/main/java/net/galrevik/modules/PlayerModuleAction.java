/*
 * Base for a module action performed by one player, optionally aimed at a target player known by
 * name, that also supplies language placeholders for both players. The constructor records the
 * players, adds target-name context entries when a name is given, and calls load(true) to add the
 * acting player's placeholders and, if there is a target, the target's. When only the name is
 * known, fetchTargetPlayer looks the player up by name and, on success, runs load(false) so that
 * only the target placeholders are refreshed. performSync and performAsync hand perform to Core's
 * task scheduler, on the main thread or asynchronously.
 */
package net.galrevik.modules;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.language.placeholder.impl.PlayerPlaceholderCollection;
import net.galrevik.serverapi.player.impl.APIPlayer;

public abstract class PlayerModuleAction extends PlayerPlaceholderCollection implements IModuleAction {

    private final APIPlayer apiPlayer;
    private APIPlayer targetApiPlayer;
    private final String targetName;
    // context and placeholder keys, decoded when the class is loaded
    private static String[] keys;

    static {
        loadKeys();
    }

    /**
     * Fills the six key slots once, in a fixed order, because the constructor and load refer to
     * them by index; if a decryption fails, that slot holds null.
     */
    private static void loadKeys() {
        keys = new String[6];
        keys[0] = decodeXor("", "");
        keys[1] = decodeXor("", "");
        keys[2] = decryptDes("", "");
        keys[3] = decryptAes("", "");
        keys[4] = decodeXor("", "");
        keys[5] = decryptAes("", "");
    }

    /**
     * load(true) runs here during construction, before any subclass constructor body, so subclass
     * fields are still unset at that point.
     */
    protected PlayerModuleAction(APIPlayer apiPlayer, String targetName, APIPlayer targetApiPlayer) {
        this.apiPlayer = apiPlayer;
        this.targetApiPlayer = targetApiPlayer;
        this.targetName = targetName;
        if(targetName != null) {
            this.addContext(keys[0], () -> this.targetName);
            this.addContext(keys[1], () -> this.targetName);
        }
        load(true);
    }

    public APIPlayer getApiPlayer() {
        return apiPlayer;
    }

    public APIPlayer getTargetApiPlayer() {
        return targetApiPlayer;
    }

    public void setTargetApiPlayer(APIPlayer targetApiPlayer) {
        this.targetApiPlayer = targetApiPlayer;
    }

    public String getTargetName() {
        return targetName;
    }

    /**
     * The flag decides whether the acting player's placeholder is added; fetchTargetPlayer passes
     * false so that only the target's entries are touched. For a named target, two context entries
     * are removed before the target's player placeholder is added.
     */
    public void load(boolean withApiPlayer){
        if(withApiPlayer) addPlayerPlaceholder(keys[2], this.apiPlayer);
        if(this.targetName != null){
            removeContext(keys[3]);
            removeContext(keys[4]);
            addPlayerPlaceholder(keys[5], this.targetApiPlayer);
        }
    }

    public void performSync() {
        Core.getInstance().runTask(this::perform);
    }

    public void performAsync() {
        Core.getInstance().runTaskAsync(this::perform);
    }

    /**
     * Returns true at once when a target is already set. Otherwise it looks the player up by name
     * and reloads the target placeholders only when the lookup finds someone, so a failed lookup
     * leaves the placeholders as they were.
     */
    public boolean fetchTargetPlayer() {
        if(this.targetApiPlayer != null) return true;

        this.targetApiPlayer = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(this.targetName, false);
        if(this.targetApiPlayer != null) load(false);
        return this.targetApiPlayer != null;
    }

    /**
     * Base64-decodes the input, then XORs each character with the key character at the same
     * position modulo the key length; with a three-character key, characters 0, 1, 2 and 3 use key
     * characters 0, 1, 2 and 0.
     */
    private static String decodeXor(String s, String key) {
        var encoded = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        var tmp = new StringBuilder();
        var input = key.toCharArray();
        var xor = 0;
        for (char c : encoded.toCharArray()) {
            tmp.append((char) (c ^ (input[xor++ % input.length])));
        }

        return String.valueOf(tmp);
    }

    /**
     * The key bytes are a hash of the secret and the input is Base64 ciphertext. Any exception is
     * printed and turned into a null result instead of being thrown.
     */
    private static String decryptAes(String strToDecrypt, String secret) {
        try {
            var secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            var cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String strToDecrypt, String secret) {
        try {
            // Only the first eight bytes of the hash are kept, because a DES key is eight bytes
            // long.
            var secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            var cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
