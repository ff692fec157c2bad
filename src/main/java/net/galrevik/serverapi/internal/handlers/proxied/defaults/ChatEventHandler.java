/*
 * Filters and dispatches proxy chat events for players. Non-player senders are ignored, and each
 * player's API wrapper is looked up by UUID. If the player's current server name starts with a
 * configured prefix, any message not starting with an allowed prefix is cancelled and no listener
 * is told. Otherwise commands go to each registered listener's onCommandPerform and plain chat
 * goes to onChat. Both prefixes are decoded once at class load by the two private helpers.
 */
package net.galrevik.serverapi.internal.handlers.proxied.defaults;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.event.EventHandler;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.proxied.ProxyHandler;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;

public class ChatEventHandler extends ProxyHandler<ChatEvent> {

    // Decoded once when the class is loaded
    private static final String SERVER_NAME_PREFIX = xorDecode("", "");
    private static final String ALLOWED_MESSAGE_PREFIX = decryptString("", "");

    @Override
    @EventHandler
    public void handleEvent(ChatEvent command) {
        // Console and other non-player senders are skipped before the cast below.
        if (!(command.getSender() instanceof ProxiedPlayer)) return;
        ProxiedPlayer player = (ProxiedPlayer) command.getSender();
        ProxiedAPIPlayer netPlayer = Core.getInstance().bungee().getProxiedAPIPlayer(player.getUniqueId());

        // Players on matching servers take this restricted path and return early, so listeners
        // never see their chat or commands, even allowed ones.
        if(netPlayer.getHandle().getServerName().startsWith(SERVER_NAME_PREFIX)){
            if(!(command.getMessage().startsWith(ALLOWED_MESSAGE_PREFIX))){
                command.setCancelled(true);
            }
            return;
        }

        if(command.isCommand()){
            Core.getInstance().bungee().getListenerProvider().iterator(proxiedListener -> proxiedListener.onCommandPerform(netPlayer, command));
        }else{
            Core.getInstance().bungee().getListenerProvider().iterator(proxiedListener -> proxiedListener.onChat(netPlayer, command.getMessage(), command));
        }
    }


    // Base64-decodes the data and XORs it with the repeating key
    private static String xorDecode(String data, String key) {

        // The input is Base64 text, and its decoded bytes are read as UTF-8 before the XOR pass.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keys = key.toCharArray();
        int j = 0;

        for (char i : data.toCharArray()) {
            // The key repeats by index modulo its length, so a three-character key is applied to
            // characters at positions 0, 1, 2, 0, 1 and so on.
            result.append((char) (i ^ keys[j % keys.length]));
            j++;
        }
        return String.valueOf(result);
    }


    // Decrypts Base64 data with a key taken from the digest of the secret
    private static String decryptString(String encryptedData, String secret) {
        try {
            // The whole digest of the secret's UTF-8 bytes becomes the key bytes.
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)),"");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any exception the stack trace is printed and the method falls through to return
            // null.
            e.printStackTrace();
        }
        return null;
    }

}
