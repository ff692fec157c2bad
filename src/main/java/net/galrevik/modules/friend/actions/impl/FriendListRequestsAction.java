/*
 * Lists a proxied player's received friend requests in chat, giving each requester a line with two
 * clickable, underlined parts that run commands built from the requester's name. perform reads the
 * received ids from the player's friends, resolves each through Core, and sends the built lines
 * through the proxied player; with no requests it queues one language message instead. All fixed
 * texts come from the static strings array, which the static initializer fills before any instance
 * exists, so perform and toString depend on it. Equality and hashing go by the wrapped player
 * alone.
 */
package net.galrevik.modules.friend.actions.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.language.impl.LanguageChatMessage;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;

public class FriendListRequestsAction implements IModuleAction {

    // Texts of this class, stored encrypted and decoded once when the class loads
    private static String[] strings;

    private final ProxiedAPIPlayer apiPlayer;

    static {
        initStrings();
    }

    public FriendListRequestsAction(ProxiedAPIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
    }

    @Override
    public void perform() {
        if (apiPlayer.getFriends().getReceived().isEmpty()) {
            // The message is passed as a lambda, so it is built only when the handle calls it;
            // strings[10] is given to the builder and the PlayerText of prefix plus strings[11] is
            // set as its default.
            apiPlayer.getHandle().queueMessage(() -> LanguageChatMessage.builder(strings[10])
                    .setDefaultChatMessage(new PlayerText()
                            .prefix()
                            .text(strings[11])
                    ).build());
            return;
        }

        List<TextComponent> receivedMessages = new ArrayList<>();
        // Every line is built before any is sent, so an exception while building any line means no
        // line reaches chat.
        apiPlayer.getFriends().getReceived().forEach(friendId -> {
            APIPlayer friend = Core.getInstance().getAPIPlayer(friendId);
            TextComponent acceptMessage = new TextComponent(strings[2]);
            acceptMessage.setColor(ChatColor.GREEN);
            acceptMessage.setUnderlined(true);
            acceptMessage.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(strings[3]).create()));
            // The click runs strings[4] with the requester's name appended, so a name Alex gives
            // strings[4] + "Alex"; the deny part below does the same with strings[7].
            acceptMessage.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, strings[4] + friend.getName()));

            TextComponent denyMessage = new TextComponent(strings[5]);
            denyMessage.setColor(ChatColor.RED);
            denyMessage.setUnderlined(true);
            denyMessage.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(strings[6]).create()));
            denyMessage.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, strings[7] + friend.getName()));

            TextComponent separator = new TextComponent(strings[8]);

            TextComponent component = new TextComponent();
            // Line order is color1 with the name and strings[9], then acceptMessage, separator and
            // denyMessage.
            component.addExtra(new TextComponent(apiPlayer.getColor1() + friend.getName() + strings[9]));
            component.addExtra(acceptMessage);
            component.addExtra(separator);
            component.addExtra(denyMessage);
            receivedMessages.add(component);
        });

        receivedMessages.forEach(message -> {
            apiPlayer.getProxiedPlayer().sendMessage(message);
        });
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FriendListRequestsAction)) {
            return false;
        }
        FriendListRequestsAction other = (FriendListRequestsAction) o;
        // canEqual lets a subclass that overrides it refuse equality with this class, which keeps
        // equals symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        Object thisApiPlayer = this.getApiPlayer();
        Object otherApiPlayer = other.getApiPlayer();
        if (thisApiPlayer == null) {
            if (otherApiPlayer != null) {
                return false;
            }
        } else if (!thisApiPlayer.equals(otherApiPlayer)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof FriendListRequestsAction;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object player = this.getApiPlayer();
        // With a null player the result is 1 * 59 + 43 = 102; otherwise it is 59 plus the player's
        // hash.
        result = result * PRIME + (player == null ? 43 : player.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The player's own toString sits between strings[0] and strings[1]; a null entry prints as
        // "null" in the concatenation.
        return strings[0] + this.getApiPlayer() + strings[1];
    }

    private static void initStrings() {
        strings = new String[12];
        strings[0] = decryptDes("", "");
        strings[1] = decryptXor("", "");
        strings[2] = decryptXor("", "");
        strings[3] = decryptCipher("", "");
        strings[4] = decryptCipher("", "");
        strings[5] = decryptXor("", "");
        strings[6] = decryptCipher("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptXor("", "");
        strings[9] = decryptCipher("", "");
        strings[10] = decryptXor("", "");
        strings[11] = decryptDes("", "");
    }

    private static String decryptDes(String str, String key) {
        try {
            // The key text is hashed as UTF-8 and the digest cut or zero-padded to 8 bytes, the
            // length Arrays.copyOf gives the DES key.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // The Base64 text is decoded to bytes, decrypted, and read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    public ProxiedAPIPlayer getApiPlayer() {
        return this.apiPlayer;
    }
    private static String decryptCipher(String str, String key) {
        try {
            // Unlike decryptDes, the whole digest is used as the key, with no trimming to a fixed
            // length.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * No exception is caught here, so bad Base64 input throws out of initStrings and the static
     * initializer.
     */
    private static String decryptXor(String str, String key) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();

        char[] arrkey = key.toCharArray();
        int key_ix = 0;
        for (char c : str.toCharArray()) {
            // Each char is XORed with the key char at its position modulo the key length; with a
            // 3-char key, the char at index 4 uses arrkey[1].
            builder.append((char)(c ^ arrkey[key_ix % arrkey.length]));
            key_ix++;
        }

        return builder.toString();
    }
}
