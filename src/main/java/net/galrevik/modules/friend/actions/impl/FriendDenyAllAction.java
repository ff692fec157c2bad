/*
 * Rejects every friend request a player has received. The constructor passes the base action a
 * name from a static string table, which the static initializer fills before any instance is
 * built. perform() sends a chat message and stops when nothing is pending. Otherwise it walks a
 * copy of the received list. Senders that can't be resolved are removed and the change is saved;
 * each resolved sender is handed to a FriendDenyAction.
 */
package net.galrevik.modules.friend.actions.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.friend.actions.FriendAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.language.impl.LanguageChatMessage;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class FriendDenyAllAction extends FriendAction {
    // String constants are stored encrypted and decoded when the class is loaded
    private static String[] strings;

    static {
        initStrings();
    }

    public FriendDenyAllAction(APIPlayer apiPlayer) {
        // strings[0] may be null here, because the decoding helpers return null on any exception.
        super(apiPlayer, strings[0], null);
    }

    @Override
    public void perform() {
        // With no pending requests, only the localized notice is queued and no deny action is
        // created.
        if (getApiPlayer().getFriends().getReceived().size() == 0) {
            getApiPlayer().queueMessage(() -> LanguageChatMessage.builder(strings[1])
                    .setDefaultChatMessage(new PlayerText().prefix().text(strings[2]))
                    .build());
            return;
        }
        // Iterating a copy means removals from the live list below, and any the deny actions make,
        // cannot break this loop.
        List<UUID> received = new ArrayList<>(getApiPlayer().getFriends().getReceived());
        Iterator iterator = received.iterator();
        while (iterator.hasNext()) {
            // The cast is needed because the iterator is declared raw.
            UUID receiver = (UUID) iterator.next();
            APIPlayer receiverPlayer = CloudBasedCore.getInstance().getAPIPlayer(receiver);
            if (receiverPlayer == null) {
                // Player can't be resolved: drop the request
                getApiPlayer().getFriends().getReceived().remove(receiver);
                // The update runs once per dropped entry, so each removal is saved as it happens.
                getApiPlayer().getRedisFriends().update();
                continue;
            }
            FriendDenyAction friendDenyAction = new FriendDenyAction(getApiPlayer(), receiverPlayer.getName(), getApiPlayer());
            // The player resolved above is set as the target directly, so the deny action works on
            // that instance.
            friendDenyAction.setTargetApiPlayer(receiverPlayer);
            friendDenyAction.perform();
        }
    }

    /**
     * Hashes the key text, uses the whole digest as the key, Base64-decodes the input, then
     * decrypts it and reads the result as UTF-8.
     */
    private static String decryptDefault(String string, String string2) {
        try {
            byte[] byArray = string2.getBytes(StandardCharsets.UTF_8);
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byArray = messageDigest.digest(byArray);
            SecretKeySpec secretKeySpec = new SecretKeySpec(byArray, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String string, String string2) {
        try {
            byte[] byArray = string2.getBytes(StandardCharsets.UTF_8);
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byArray = messageDigest.digest(byArray);
            // DES needs an 8-byte key, so the digest is cut to its first 8 bytes, or zero-padded
            // if it is shorter.
            byArray = Arrays.copyOf(byArray, 8);
            SecretKeySpec secretKeySpec = new SecretKeySpec(byArray, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // The size of 3 matches the indices 0 to 2 that the constructor and perform() read.
        strings = new String[3];
        strings[0] = decryptDefault("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptDes("", "");
    }
}
