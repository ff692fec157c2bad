/*
 * Takes over chat delivery when a GameAPI is present. Listeners see the raw event first and may
 * cancel it; otherwise Bukkit's broadcast is cancelled and the game's ChatFormat chooses
 * receivers, rewrites the text and sends it to each receiver. A word check on the rewritten text
 * can charge the sender and restrict delivery to them.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.chat.ChatFormat;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class AsyncPlayerChatEventHandler extends BukkitEventHandler<AsyncPlayerChatEvent> {

    /**
     * Filled once at class load: index 0 is the split pattern for words, 1 and 2 are the words
     * matched ignoring case, 3 is the notice appended to the sender's prefix.
     */
    private static final String[] STRINGS;

    static {
        STRINGS = new String[4];
        STRINGS[0] = decryptDes("", "");
        STRINGS[1] = decryptDes("", "");
        STRINGS[2] = decryptXor("", "");
        STRINGS[3] = decryptDes("", "");
    }

    @Override
    @EventHandler
    public void handleEvent(AsyncPlayerChatEvent event) {
        BukkitAPIPlayer player = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getPlayer().getUniqueId());

        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onPlayerAsyncChat(player, event));
        // A listener that cancels stops the message entirely, because the custom delivery below is
        // skipped as well.
        if (event.isCancelled()) return;

        // Without a GameAPI the event is left as is and Bukkit broadcasts it normally.
        if (!GameAPI.hasGameApi()) return;

        event.setCancelled(true);

        ChatFormat chatFormat = GameAPI.getGameApi().getChatFormat();
        // Receivers are picked from the original text, before getMessage rewrites it; the word
        // check then runs on the rewritten text.
        List<BukkitAPIPlayer> receivers = chatFormat.getReceiver(player, event.getMessage());
        event.setMessage(chatFormat.getMessage(player, event.getMessage()));

        // Each matching word costs coins and limits the receivers to the sender
        for (String word : event.getMessage().split(STRINGS[0])) {
            if (word.equalsIgnoreCase(STRINGS[1]) || word.equalsIgnoreCase(STRINGS[2])) {
                // Charged per matching word, so two matches cost 200 coins and send the notice
                // twice.
                player.removeCoins(100);
                player.sendMessage(player.getPrefix() + STRINGS[3]);
                receivers = Collections.singletonList(player);
            }
        }

        for (BukkitAPIPlayer receiver : receivers) {
            chatFormat.sendMessage(player, receiver, event.getMessage());
        }
    }

    /**
     * Base64-decodes the input, then XORs each char with the key char at its index modulo the key
     * length.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    /**
     * Uses the first 8 bytes of a digest of the key as the DES key; any exception is printed and
     * null is returned.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

}
