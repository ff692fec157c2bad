/*
 * Handles a player's request to delete their party: perform checks that the player is in a party
 * and leads it, then broadcasts to the party, deletes it and confirms to the player. Message texts
 * come from a static string table indexed through a static int table, and the static block must
 * build the int table first because initStrings sizes and indexes the string table with it. The
 * three decode helpers each turn a Base64 text and a key into a message; the two cipher-based ones
 * print the stack trace and return null on any failure. equals, hashCode and toString depend only
 * on the wrapped player.
 */
package net.galrevik.modules.party.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.ModuleAction;
import net.galrevik.modules.party.models.Party;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class PartyDeleteAction extends ModuleAction {

    private final APIPlayer apiPlayer;

    // Decoded message texts, filled once in the static initializer
    private static String[] strings;
    // Index and number constants used throughout the class
    private static int[] constants;

    @Override
    public void perform() {
        // A player outside any party gets the message at index 0 and nothing else runs.
        if(!this.apiPlayer.isInParty()){
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[constants[0]]);
            return;
        }
        final Party party = this.apiPlayer.getParty();
        // Only the party leader may delete; leadership is decided by comparing unique ids rather
        // than player objects.
        if(!party.getLeader().getUniqueId().equals(this.apiPlayer.getUniqueId())){
            this.apiPlayer.sendNoPermissionMessage();
            return;
        }
        // The broadcast goes out before delete so members still receive it while the party exists.
        party.broadcast(strings[constants[1]]);
        party.delete(true);
        this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[constants[2]]);
    }

    private static void initStrings() {
        // constants[7] is 5, so slots 0 to 4 exist; constants[5] is 3 and constants[6] is 4.
        strings = new String[constants[7]];
        strings[constants[0]] = decryptXor("", "");
        strings[constants[1]] = decryptXor("", "");
        strings[constants[2]] = decryptXor("", "");
        strings[constants[5]] = decryptCipher("", "");
        strings[constants[6]] = decryptDes("", "");
    }

    public PartyDeleteAction(final APIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
    }

    public APIPlayer getApiPlayer() {
        return apiPlayer;
    }

    private static void initConstants() {
        constants = new int[9];
        // Evaluates to 0: 2 ^ -1 is -3, and 2 & -3 is 0.
        constants[0] = "  ".length() & ("  ".length() ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = 59;
        constants[4] = 43;
        constants[5] = "   ".length();
        constants[6] = 0x5B ^ 0x5F;
        constants[7] = 5;
        constants[8] = 0x69 ^ 0x61;
    }

    // Decrypts a Base64 text with a cipher keyed by the digest of the given key
    private static String decryptCipher(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // constants[2] is 2, which is Cipher.DECRYPT_MODE.
            instance.init(constants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    static {
        // Order matters: initStrings reads constants, which would still be null if this call came
        // second.
        initConstants();
        initStrings();
    }

    // Decodes a Base64 text and XORs it with the repeated key characters
    private static String decryptXor(String s, String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        // Both the key position n and the text position i start at 0 and advance together, so the
        // key wraps by modulo over its length.
        int n = constants[0];
        final char[] charArray2 = s.toCharArray();
        final int length = charArray2.length;
        final int n2 = constants[0];
        int i = n2;
        while (i < length) {
            sb.append((char)(charArray2[i] ^ charArray[n % charArray.length]));
            ++n;
            ++i;
            if ("  ".length() <= 0) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    // Decrypts a Base64 text with DES keyed by the first 8 digest bytes of the given key
    private static String decryptDes(String s, final String s2) {
        try {
            // constants[8] is 8, so the digest is cut or padded to the 8 bytes a DES key takes.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(constants[2], secretKeySpec);
            s = new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return s;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            // constants[1] is 1, so this yields true; constants[0] is 0, so the other returns
            // yield false.
            return constants[1] != 0;
        }
        if (!(obj instanceof PartyDeleteAction)) {
            return constants[0] != 0;
        }
        final PartyDeleteAction partyDeleteAction = (PartyDeleteAction)obj;
        if (!partyDeleteAction.canEqual(this)) {
            return constants[0] != 0;
        }
        final APIPlayer apiPlayer = this.getApiPlayer();
        final APIPlayer apiPlayer2 = partyDeleteAction.getApiPlayer();
        // Two players count as equal when both are null or the first one's equals accepts the
        // second.
        Label_0087: {
            if (apiPlayer == null) {
                if (apiPlayer2 == null) {
                    break Label_0087;
                }
            }
            else if (apiPlayer.equals(apiPlayer2)) {
                break Label_0087;
            }
            return constants[0] != 0;
        }
        return constants[1] != 0;
    }

    @Override
    public String toString() {
        // Wraps the player between the texts at indices 3 and 4.
        return strings[constants[5]] + this.getApiPlayer() + strings[constants[6]];
    }

    @Override
    public int hashCode() {
        int n = constants[3];
        // Multiplying by constants[1] (1) keeps n, so a null player gives 59 + 43 = 102; otherwise
        // 59 plus the player's hash.
        final int n2 = n * constants[1] + ((this.getApiPlayer() == null) ? constants[4] : this.getApiPlayer().hashCode());
        return n2;
    }

    /**
     * equals asks the other object whether it accepts this one, so a subclass overriding canEqual
     * can refuse equality in both directions.
     */
    protected boolean canEqual(final Object o) {
        return o instanceof PartyDeleteAction;
    }
}
