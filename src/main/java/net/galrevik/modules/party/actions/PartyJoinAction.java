/*
 * Lets a player join the party of another named player, provided the joiner is in no party and the
 * target's party is public. perform() checks these conditions in turn, and at the first failure it
 * sends a prefixed message from the shared string table and returns. On success it adds the joiner
 * as a member, pushes the party update, stores the party id on the joiner's database record and
 * broadcasts a join message. The static initializer must fill the integer table before the string
 * table, because string slots, the array size, the key length and the cipher mode are all read
 * from it.
 */
package net.galrevik.modules.party.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import net.galrevik.modules.ModuleAction;
import net.galrevik.modules.party.models.Party;
import net.galrevik.modules.party.models.PartyRankType;
import net.galrevik.modules.party.models.PartyUpdateType;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

@Data
public class PartyJoinAction extends ModuleAction {

    /**
     * The joining player; every check and change in perform() applies to this player.
     */
    private final APIPlayer apiPlayer;
    /**
     * Name handed to the lookup that finds the player whose party is joined.
     */
    private final String targetName;

    @Override
    public void perform() {
        // A player already in a party cannot join another, so the party id never points at two
        // parties.
        if(this.apiPlayer.isInParty()){
            apiPlayer.sendMessage(apiPlayer.getPrefix() + stringTable[intConstants[0]]);
            return;
        }

        // The second argument is false here, since intConstants[0] is 0; a null result means no
        // player matched the name.
        APIPlayer targetPlayer = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(targetName, intConstants[0] != 0);
        if(targetPlayer == null){
            apiPlayer.sendMessage(apiPlayer.getPrefix() + stringTable[intConstants[1]]);
            return;
        }
        if(!targetPlayer.isInParty()){
            apiPlayer.sendMessage(apiPlayer.getPrefix() + stringTable[intConstants[2]]);
            return;
        }
        // Only public parties accept joins through this path; private ones are refused before any
        // state changes.
        if(!targetPlayer.getParty().isPublicParty()){
            apiPlayer.sendMessage(apiPlayer.getPrefix() + stringTable[intConstants[3]]);
            return;
        }
        Party party = targetPlayer.getParty();
        // The member goes into the map before update(), so the ALL update already includes them.
        party.getMembers().put(apiPlayer.getUniqueId(), PartyRankType.MEMBER);
        party.update(PartyUpdateType.ALL);
        // Storing the party id and refreshing the cache keeps the player's own record in step with
        // the party's member map.
        apiPlayer.getDatabasePlayer().setPartyId(party.getId());
        apiPlayer.getDatabasePlayer().updateCache();
        party.broadcast(stringTable[intConstants[4]] + apiPlayer.getRank().getName() + stringTable[intConstants[5]] + apiPlayer.getDisplayName() + stringTable[intConstants[6]]);
    }

    private static int[] intConstants;
    private static String[] stringTable;
    private static void initIntConstants() {
        // Slots 0 to 6 hold 0 to 6 and slots 9 to 12 hold 7 to 10, used as string indices, the
        // table size, the key length and the cipher mode. Slots 7 and 8 hold the hashCode
        // multiplier 59 and the null value 43.
        intConstants = new int[13];
        intConstants[0] = 0;
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 59;
        intConstants[8] = 43;
        intConstants[9] = 7;
        intConstants[10] = 8;
        intConstants[11] = 9;
        intConstants[12] = 10;
    }
    static {
        initIntConstants();
        initStringTable();
    }

    @Override
    public String toString() {
        // Joins both fields between fixed pieces taken from string slots 7, 8 and 9.
        return stringTable[intConstants[9]] + getApiPlayer() + stringTable[intConstants[10]] + getTargetName() + stringTable[intConstants[11]];
    }

    @Override
    public boolean equals(Object o) {
        if (isSameReference(o, this)) {
            return true;
        }
        if (!(o instanceof PartyJoinAction)) {
            return false;
        }
        PartyJoinAction other = (PartyJoinAction) o;
        // canEqual lets a subclass refuse equality, which keeps the relation symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        Object thisApiPlayer = this.getApiPlayer();
        Object otherApiPlayer = other.getApiPlayer();
        if (isNull(thisApiPlayer)) {
            if (isNotNull(otherApiPlayer)) {
                return false;
            }
        } else if (!thisApiPlayer.equals(otherApiPlayer)) {
            return false;
        }
        Object thisTargetName = this.getTargetName();
        Object otherTargetName = other.getTargetName();
        if (isNull(thisTargetName)) {
            if (isNotNull(otherTargetName)) {
                return false;
            }
        } else if (!thisTargetName.equals(otherTargetName)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object o) {
        return o instanceof PartyJoinAction;
    }

    private static boolean isSameReference(Object o, Object o2) {
        return o == o2;
    }

    @Override
    public int hashCode() {
        // The hash starts at 1 * 59, and a null field adds 43. With both fields null: (59 + 43) *
        // 59 + 43 = 6061.
        int n = intConstants[1] * intConstants[7];
        final APIPlayer apiPlayer = this.getApiPlayer();
        int n2;
        if (isNull(apiPlayer)) {
            n2 = intConstants[8];
        }
        else {
            n2 = apiPlayer.hashCode();
        }
        final int n3 = n + n2;
        final String targetName = this.getTargetName();
        int n4;
        if (isNull(targetName)) {
            n4 = intConstants[8];
        }
        else {
            n4 = targetName.hashCode();
        }
        return n3 * intConstants[7] + n4;
    }

    private static void initStringTable() {
        // Ten slots, indices 0 to 9; each is filled exactly once below, by one of the two
        // decoders.
        stringTable = new String[PartyJoinAction.intConstants[12]];
        PartyJoinAction.stringTable[PartyJoinAction.intConstants[0]] = decryptDes("", "");
        PartyJoinAction.stringTable[PartyJoinAction.intConstants[1]] = decodeXor("", "");
        PartyJoinAction.stringTable[PartyJoinAction.intConstants[2]] = decryptDes("", "");
        PartyJoinAction.stringTable[PartyJoinAction.intConstants[3]] = decryptDes("", "");
        PartyJoinAction.stringTable[PartyJoinAction.intConstants[4]] = decodeXor("", "");
        PartyJoinAction.stringTable[PartyJoinAction.intConstants[5]] = decryptDes("", "");
        PartyJoinAction.stringTable[PartyJoinAction.intConstants[6]] = decodeXor("", "");
        PartyJoinAction.stringTable[PartyJoinAction.intConstants[9]] = decodeXor("", "");
        PartyJoinAction.stringTable[PartyJoinAction.intConstants[10]] = decryptDes("", "");
        PartyJoinAction.stringTable[PartyJoinAction.intConstants[11]] = decryptDes("", "");
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    public PartyJoinAction(final APIPlayer apiPlayer, final String targetName) {
        this.apiPlayer = apiPlayer;
        this.targetName = targetName;
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    private static String decryptDes(final String s, final String s2) {
        try {
            // The key is the digest of s2, cut or zero-padded to 8 bytes by Arrays.copyOf, which
            // is the DES key length.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), PartyJoinAction.intConstants[10]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE.
            instance.init(PartyJoinAction.intConstants[2], keySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }

    private static String decodeXor(final String s, final String s2) {
        // The input is Base64, decoded as UTF-8 text before the XOR step.
        String s3 = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = PartyJoinAction.intConstants[0];
        final char[] charArray2 = s3.toCharArray();
        for (int length = charArray2.length, i = PartyJoinAction.intConstants[0]; isLessThan(i, length); ++i) {
            // Each char is XORed with the key char at n modulo the key length, so the key repeats:
            // with a 3-char key, the fourth char uses the first key char again.
            sb.append((char)(charArray2[i] ^ charArray[n % charArray.length]));
            ++n;
            if ("   ".length() == 0) {
                return null;
            }
        }
        return String.valueOf(sb);
    }
}
