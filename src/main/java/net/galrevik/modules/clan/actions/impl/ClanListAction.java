/*
 * Sends a player the roster of their clan: a player with no clan gets one message that begins with
 * their name, and otherwise one line per member is built from the clan's member ids, showing name,
 * rank and either online details or an offline text, and all lines are sent together. Every
 * message fragment comes from a static text table filled at class load by three decoding helpers.
 * All table indexes, and several parameters of those helpers, come from a static integer table.
 * Equality and hashing depend only on the wrapped player.
 */
package net.galrevik.modules.clan.actions.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class ClanListAction extends ClanAction {
    // Decrypts a Base64 block with a cipher keyed by the digest of the key string
    private static String cloudBased(final String place, final String address) {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("");
            final SecretKeySpec key = new SecretKeySpec(messageDigest.digest(address.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // The cipher mode is read from the integer table, so that table must be filled before
            // any text is decoded; the static block calls ints before strings for this reason.
            cipher.init(ClanListAction.ints[2], key);
            // The Base64 text becomes bytes, is decrypted in a single doFinal call and is read
            // back as UTF-8. Any failure, whether from the algorithm name, the key, the padding or
            // the Base64 input, is printed and returns null, so a text table slot can hold null.
            return new String(cipher.doFinal(Base64.getDecoder().decode(place.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Decrypts a Base64 block with DES keyed by the first bytes of the key string's digest
    private static String decryptDes(final String encoded, final String password) {
        try {
            // Arrays.copyOf truncates or zero-pads the digest to the length stored in the integer
            // table, because DES accepts only a key of fixed size.
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), ClanListAction.ints[10]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ClanListAction.ints[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * The field is final, so the player is fixed for the life of the action. The methods below
     * read it through getApiPlayer rather than directly.
     */
    public final APIPlayer apiPlayer;
    
    public ClanListAction(final APIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
    }
    
    @Override
    public void perform() {
        // Without a clan the player receives a single message, their name followed by a table
        // text, and no roster is built.
        if (!this.getApiPlayer().isInClan()) {
            this.getApiPlayer().sendMessage(this.getApiPlayer().getName() + ClanListAction.strings[ClanListAction.ints[0]]);
            return;
        }
        final List<String> lines = new ArrayList<String>();
        // Member ids are visited in the order getMembers yields them. Each id must resolve to a
        // player through the core singleton, because the result is dereferenced directly.
        for (final UUID uniqueId : this.getApiPlayer().getClan().getMembers()) {
            final APIPlayer member = CloudBasedCore.getInstance().getAPIPlayer(uniqueId);
            final boolean online = member.isOnline();
            // Each line is built as prefix, member name, separator, and the member's rank name as
            // looked up in the acting player's clan. It then adds another separator, either a text
            // plus the name again for an online member or a single text for an offline one, and a
            // closing text.
            lines.add(ClanListAction.strings[ClanListAction.ints[1]] + member.getName() + ClanListAction.strings[ClanListAction.ints[2]] + this.getApiPlayer().getClan().getMembersRank(member.getUniqueId()).getName() + ClanListAction.strings[ClanListAction.ints[3]] + (online ? (ClanListAction.strings[ClanListAction.ints[4]] + member.getName()) : ClanListAction.strings[ClanListAction.ints[5]]) + ClanListAction.strings[ClanListAction.ints[6]]);
        }
        // The lines are sent in one call after the loop, so the roster arrives as a batch; a clan
        // with no members sends an empty list.
        this.getApiPlayer().sendMessages(lines);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ClanListAction)) {
            return false;
        }
        final ClanListAction other = (ClanListAction) o;
        // canEqual lets a subclass that overrides it refuse equality, which keeps equals symmetric
        // across the class hierarchy.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$apiPlayer = this.getApiPlayer();
        final Object other$apiPlayer = other.getApiPlayer();
        // Two actions are equal when both players are null or when the players are equal by their
        // own equals.
        if (this$apiPlayer == null ? other$apiPlayer != null : !this$apiPlayer.equals(other$apiPlayer)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = ClanListAction.ints[7];
        int result = ClanListAction.ints[1];
        final Object $apiPlayer = this.getApiPlayer();
        // The hash combines a seed and a multiplier from the integer table with the player's hash,
        // using a fixed table value for a null player. This keeps it consistent with equals, which
        // also looks only at the player.
        result = result * ClanListAction.ints[7] + (($apiPlayer == null) ? ClanListAction.ints[8] : $apiPlayer.hashCode());
        return result;
    }
    
    @Override
    public String toString() {
        // The player's own toString is placed between two table texts.
        return ClanListAction.strings[ClanListAction.ints[9]] + this.getApiPlayer() + ClanListAction.strings[ClanListAction.ints[10]];
    }

    public APIPlayer getApiPlayer() {
        return this.apiPlayer;
    }

    // Decodes Base64 and XORs each character with the key, cycling through the key
    private static String cloudBasedAPI(String encoded, final String key) {
        // The input is Base64-decoded and read as UTF-8 first, so the XOR below works on
        // characters, not on raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder result = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // The key index and the loop counter advance together, and the modulo wraps the key. For
        // example, with a three-character key, input positions 3, 4 and 5 reuse key characters 0,
        // 1 and 2.
        int currentIndex = ClanListAction.ints[0];
        final char[] charArray;
        final int length = (charArray = encoded.toCharArray()).length;
        int i = ClanListAction.ints[0];
        while (i < length) {
            final char currentChar = charArray[i];
            result.append((char)(currentChar ^ keyChars[currentIndex % keyChars.length]));
            ++currentIndex;
            ++i;
        }
        return String.valueOf(result);
    }
    
    /**
     * This is public so that a subclass can override it to narrow which objects its equals
     * accepts.
     */
    public boolean canEqual(final Object other) {
        return other instanceof ClanListAction;
    }
    
    static {
        // Order matters here: strings and all three helpers read indexes and parameters from ints,
        // so ints must run first.
        ints();
        strings();
    }
    
    // Decrypted text table
    private static String[] strings;
    
    /**
     * The table is sized from the integer table, and each slot is filled by one of the three
     * helpers. Slots are assigned by table index rather than in sequence, and a helper that fails
     * leaves null in its slot.
     */
    private static void strings() {
        (ClanListAction.strings = new String[ClanListAction.ints[38]])[ClanListAction.ints[0]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[1]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[2]] = cloudBasedAPI("", "");
        ClanListAction.strings[ClanListAction.ints[3]] = cloudBased("", "");
        ClanListAction.strings[ClanListAction.ints[4]] = cloudBasedAPI("", "");
        ClanListAction.strings[ClanListAction.ints[5]] = cloudBasedAPI("", "");
        ClanListAction.strings[ClanListAction.ints[6]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[9]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[10]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[11]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[13]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[14]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[16]] = cloudBased("", "");
        ClanListAction.strings[ClanListAction.ints[18]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[20]] = cloudBased("", "");
        ClanListAction.strings[ClanListAction.ints[15]] = cloudBasedAPI("", "");
        ClanListAction.strings[ClanListAction.ints[21]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[23]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[22]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[17]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[25]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[26]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[27]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[19]] = cloudBasedAPI("", "");
        ClanListAction.strings[ClanListAction.ints[24]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[28]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[12]] = cloudBasedAPI("", "");
        ClanListAction.strings[ClanListAction.ints[29]] = cloudBasedAPI("", "");
        ClanListAction.strings[ClanListAction.ints[30]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[31]] = cloudBased("", "");
        ClanListAction.strings[ClanListAction.ints[32]] = cloudBased("", "");
        ClanListAction.strings[ClanListAction.ints[33]] = decryptDes("", "");
        ClanListAction.strings[ClanListAction.ints[34]] = cloudBased("", "");
        ClanListAction.strings[ClanListAction.ints[35]] = cloudBasedAPI("", "");
        ClanListAction.strings[ClanListAction.ints[36]] = cloudBased("", "");
        ClanListAction.strings[ClanListAction.ints[37]] = cloudBased("", "");
    }
    
    // Integer constant table
    private static int[] ints;
    
    /**
     * A fixed table of 39 slots is filled from constant arithmetic when the class loads. Slots 1,
     * 2 and 3 take the lengths of one-, two- and three-space strings, giving 1, 2 and 3.
     */
    private static void ints() {
        (ClanListAction.ints = new int[39])[0] = (0x57 ^ 0x10 ^ (0x37 ^ 0x23)) & (0xC3 ^ 0xAD ^ (0xFA ^ 0xC7) ^ -" ".length());
        ClanListAction.ints[1] = " ".length();
        ClanListAction.ints[2] = "  ".length();
        ClanListAction.ints[3] = "   ".length();
        ClanListAction.ints[4] = 119 + 72 - 50 + 6 ^ 43 + 30 - 15 + 93;
        ClanListAction.ints[5] = 0xB4 ^ 0xAC ^ (0x9F ^ 0x82);
        ClanListAction.ints[6] = 0x76 ^ 0x70;
        ClanListAction.ints[7] = 0xA3 ^ 0x98;
        ClanListAction.ints[8] = 113 + 32 - 94 + 127 ^ 93 + 46 - -7 + 7;
        ClanListAction.ints[9] = 8 ^ 0xF;
        ClanListAction.ints[10] = 0xB7 ^ 0xBF;
        ClanListAction.ints[11] = 39 + 132 - 56 + 51 ^ 68 + 84 - 81 + 104;
        ClanListAction.ints[12] = 102 + 114 - 125 + 87 ^ 66 + 124 - 93 + 71;
        ClanListAction.ints[13] = 0x5F ^ 0x55;
        ClanListAction.ints[14] = 0x9D ^ 0x96;
        ClanListAction.ints[15] = 0xBF ^ 0xB0;
        ClanListAction.ints[16] = 104 + 100 - 181 + 156 ^ 171 + 167 - 264 + 117;
        ClanListAction.ints[17] = 115 + 71 - 52 + 13 ^ 39 + 32 - -38 + 19;
        ClanListAction.ints[18] = 23 + 43 - -54 + 71 ^ 105 + 1 - 10 + 82;
        ClanListAction.ints[19] = 0xB2 ^ 0xA5;
        ClanListAction.ints[20] = 0x4A ^ 0x44;
        ClanListAction.ints[21] = 0x89 ^ 0x99;
        ClanListAction.ints[22] = 0x5D ^ 0x76 ^ (0x15 ^ 0x2C);
        ClanListAction.ints[23] = 0x96 ^ 0x87;
        ClanListAction.ints[24] = 54 + 89 - 116 + 112 ^ 76 + 120 - 89 + 40;
        ClanListAction.ints[25] = 0xB4 ^ 0xA0;
        ClanListAction.ints[26] = 55 + 25 - -52 + 15 ^ 103 + 53 - 66 + 44;
        ClanListAction.ints[27] = 0x51 ^ 0x47;
        ClanListAction.ints[28] = 95 + 103 - 164 + 100 ^ 7 + 103 - 17 + 66;
        ClanListAction.ints[29] = 0xA5 ^ 0xBE;
        ClanListAction.ints[30] = 0xD5 ^ 0xAC ^ (0x2F ^ 0x4A);
        ClanListAction.ints[31] = 0x7D ^ 0x60;
        ClanListAction.ints[32] = 0x63 ^ 0x6A ^ (0x2F ^ 0x38);
        ClanListAction.ints[33] = 0x59 ^ 0x46;
        ClanListAction.ints[34] = 0x15 ^ 0x32 ^ (0x17 ^ 0x10);
        ClanListAction.ints[35] = 0x6F ^ 0x4E;
        ClanListAction.ints[36] = 120 + 117 - 195 + 182 ^ 161 + 40 - 77 + 70;
        ClanListAction.ints[37] = 0x82 ^ 0x9F ^ (0x22 ^ 0x1C);
        ClanListAction.ints[38] = 0xBE ^ 0x9A;
    }
}
