/*
 * Syncs a player's forum groups with their server rank. perform looks up the forum user by the
 * player's unique id, adds the group tied to the player's current rank, then removes every other
 * group that some rank maps to, leaving groups that no rank maps to. Status messages go to the
 * player with their prefix unless silent is set, and any exception is printed and reported the
 * same way. Message text comes from a static table filled when the class is initialized.
 */
package net.galrevik.modules.forum.action;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import lombok.val;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.forum.ForumModule;
import net.galrevik.modules.forum.api.Group;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.Rank;
import net.galrevik.serverapi.player.impl.APIPlayer;

@Data
public class ForumReloadAction implements IModuleAction {

    private final APIPlayer apiPlayer;
    private final boolean silent;

    @Override
    public void perform() {
        try {
            val namelessUser = ForumModule.getInstance().getUser(this.apiPlayer.getUniqueId());
            // A user with no forum account gets the message at index 0, unless silent, and no
            // group changes are made.
            if (!namelessUser.exists()) {
                if (!this.silent)
                    this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + stringTable[intTable[0]]);
                return;
            }
            val rank = apiPlayer.getRank(true);
            val rankId = rank.getForumGroupId();
            // The rank's group is added before the cleanup loop, and the loop never removes that
            // id, so the user ends up holding it.
            namelessUser.addGroup(rankId);

            // Forum group ids of all ranks; only groups in this list can be removed, and
            // duplicates do no harm because only contains is used.
            List<Integer> enabledGroupIds = Core.getInstance().getAdapterHandler().getRankAdapter().getAllModels().parallelStream().map(Rank::getForumGroupId).collect(Collectors.toList());
            for (Group group : namelessUser.getGroups()) {
                // Example: rank group 5, ranks mapping to 3, 5 and 7, user holding 3, 5 and 9; 9
                // is skipped here, 3 is removed below, 5 stays.
                if (!enabledGroupIds.contains(group.getId())) continue;
                if (group.getId() != rankId) namelessUser.removeGroup(group);
            }

            if (!this.silent) this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + stringTable[intTable[1]]);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, including from the forum calls, prints the trace and sends the message
            // at index 2 unless silent.
            if (!this.silent) this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + stringTable[intTable[2]]);
        }
    }

    @Override
    public String toString() {
        // Uses the entries at indices 3, 4 and 5 around the player and the silent flag.
        return stringTable[intTable[7]] + this.getApiPlayer() + stringTable[intTable[8]] + this.isSilent() + stringTable[intTable[9]];
    }

    private static String[] stringTable;
    private static int[] intTable;

    // The constant tables are filled once when the class is initialized
    static {
        // The int table must be filled first, because the string table's size and indices are read
        // from it.
        initIntTable();
        initStringTable();
    }

    private static void initIntTable() {
        intTable = new int[12];
        intTable[0] = 0;
        intTable[1] = " ".length();
        intTable[2] = "  ".length();
        intTable[3] = 59;
        intTable[4] = 79;
        intTable[5] = 97;
        intTable[6] = 43;
        intTable[7] = "   ".length();
        intTable[8] = 4;
        intTable[9] = 5;
        intTable[10] = 6;
        intTable[11] = 8;
    }

    private static void initStringTable() {
        // Six slots, addressed through intTable[0..2] and intTable[7..9], which hold 0 to 5.
        stringTable = new String[intTable[10]];
        stringTable[intTable[0]] = decodeXor("", "");
        stringTable[intTable[1]] = decryptWithDigest("", "");
        stringTable[intTable[2]] = decodeXor("", "");
        stringTable[intTable[7]] = decryptDes("", "");
        stringTable[intTable[8]] = decryptWithDigest("", "");
        stringTable[intTable[9]] = decodeXor("", "");
    }

    private static String decodeXor(String encoded, String key) {
        // The input is Base64-decoded to UTF-8 text before the XOR pass.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intTable[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = intTable[0];
        while (index < length) {
            char c = chars[index];
            // Each char is XORed with the key char at the same position modulo the key length;
            // with a 3-char key, char 4 uses key char 1.
            builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(builder);
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // The digest of the key is cut to its first 8 bytes (intTable[11]) to form the DES
            // key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intTable[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intTable[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            // On any exception the trace is printed and null is returned, leaving that table slot
            // null.
            return null;
        }
    }

    private static String decryptWithDigest(String encrypted, String key) {
        try {
            // Unlike decryptDes, the whole digest is used as the key, with no truncation.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
