/*
 * Sends a player a short summary of their clan: the clan's name, its tag and its member count,
 * with the player's name before and after. A player who is not in a clan gets one notice instead.
 * All message texts live in a static array. That array is filled once when the class loads, using
 * three decoding helpers. Equality, hashing and toString depend only on the wrapped player.
 */
package net.galrevik.modules.clan.actions.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class ClanInfoAction extends ClanAction {

    public final APIPlayer apiPlayer;

    @Override
    public void perform() {
        // This guard ensures getClan is only reached for players who are in a clan.
        if (!getApiPlayer().isInClan()) {
            getApiPlayer().sendMessage(getApiPlayer().getName() + strings[0]);
            return;
        }

        Clan clan = getApiPlayer().getClan();
        List<String> lines = new ArrayList<>();
        // The player's name is added both first and last, so it frames the three detail lines.
        lines.add(getApiPlayer().getName());
        lines.add(strings[1] + clan.getName());
        lines.add(strings[2] + clan.getTag());
        lines.add(strings[3] + clan.getMembers().size());
        lines.add(getApiPlayer().getName());

        // Messages are sent one per line, in the order they were added.
        lines.forEach(getApiPlayer()::sendMessage);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ClanInfoAction)) return false;
        final ClanInfoAction other = (ClanInfoAction) o;
        // Checking canEqual lets a subclass that overrides it refuse equality with this class,
        // which keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$apiPlayer = this.getApiPlayer();
        final Object other$apiPlayer = other.getApiPlayer();
        // Two actions that both hold a null player count as equal.
        if (this$apiPlayer == null) {
            if (other$apiPlayer == null) return true;
            return false;
        }
        if (this$apiPlayer.equals(other$apiPlayer)) return true;
        return false;
    }

    public boolean canEqual(final Object other) {
        return other instanceof ClanInfoAction;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $apiPlayer = this.getApiPlayer();
        // With a null player the result is 1*59+43 = 102; otherwise it is 59 plus the player's
        // hash, matching equals.
        result = result * PRIME + (($apiPlayer == null) ? 43 : $apiPlayer.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return strings[4] + this.getApiPlayer() + strings[5];
    }

    public ClanInfoAction(final APIPlayer apiPlayer){
        this.apiPlayer = apiPlayer;
    }

    public APIPlayer getApiPlayer(){
        return this.apiPlayer;
    }

    // Message texts are stored encrypted and decoded once when the class loads.
    private static void loadStrings() {
        // Each index must line up with its use: 0 to 3 are used in perform, and 4 and 5 in
        // toString.
        strings = new String[6];
        strings[0] = decryptWithDigestKey("", "");
        strings[1] = decryptXor("", "");
        strings[2] = decryptXor("", "");
        strings[3] = decryptWithDigestKey("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decryptXor("", "");
    }

    static {
        // This runs once at class initialisation, so the strings array is filled before any
        // instance can call perform or toString.
        loadStrings();
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key character at
     * the same index modulo the key length. For example, with a three-character key, the fifth
     * character (index 4) uses key character 1.
     */
    private static String decryptXor(String obj, final String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        final char[] chars = obj.toCharArray();
        int index = 0;
        while (index < chars.length) {
            final char c = chars[index];
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(sb);
    }

    /**
     * The digest of the password becomes the raw key bytes. Any exception is printed and null is
     * returned, leaving null in that array slot.
     */
    private static String decryptWithDigestKey(String s, final String password) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(password.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(
                    StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String s, final String password) {
        try {
            final byte[] digest = MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8));
            // DES keys are 8 bytes, so only the first 8 bytes of the digest are kept.
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(digest, 8), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * This array is shared by every instance and is written only by loadStrings.
     */
    private static String[] strings;
}
