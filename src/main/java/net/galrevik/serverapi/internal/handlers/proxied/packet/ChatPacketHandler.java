/*
 * Intercepts chat packets in both directions through Protocolize. For incoming packets, it
 * replaces placeholders in the player's message and marks the packet as rewritten. If that
 * message, lowercased, starts with the forward prefix, the packet is cancelled and a Bungee
 * ChatEvent is fired; unless the event is cancelled, a fresh Chat packet is sent to the player's
 * server. For outgoing packets, messages starting with the notify prefix are split into a team
 * name and a rewritten message, passed to sendNotify and dropped. Other outgoing messages only get
 * placeholders replaced. The string constants are decoded once at class load.
 */
package net.galrevik.serverapi.internal.handlers.proxied.packet;

import de.exceptionflug.protocolize.api.event.PacketReceiveEvent;
import de.exceptionflug.protocolize.api.event.PacketSendEvent;
import de.exceptionflug.protocolize.api.handler.PacketAdapter;
import de.exceptionflug.protocolize.api.protocol.Stream;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.protocol.packet.Chat;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;

public class ChatPacketHandler extends PacketAdapter<Chat> {

    // Decoded once when the class is loaded
    private static final String NOTIFY_PREFIX = DecryptString("", "");
    private static final String TEAM_SEPARATOR = xorDecode("", "");
    private static final String TEAM_NAME_PATTERN = xorDecode("", "");
    private static final String TEAM_NAME_REPLACEMENT = DecryptDES("", "");
    private static final String NOTIFY_HEAD_START = DecryptDES("", "");
    private static final String NOTIFY_HEAD_END = DecryptString("", "");
    private static final String NOTIFY_HEAD_REPLACEMENT = DecryptDES("", "");
    private static final String FORWARD_PREFIX = DecryptString("", "");

    public ChatPacketHandler(Stream stream) {
        // Registers this adapter for the Chat packet type on the given stream.
        super(stream, Chat.class);
    }

    // Base64-decodes the message and XORs it with the repeating key
    private static String xorDecode(String message, String key) {

        message = new String(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();

        int k = 0;
        for (char c : message.toCharArray()) {
            // Same repeating-key XOR as elsewhere: character k uses key character k modulo the key
            // length.
            sb.append((char) (c ^ keyChars[k % keyChars.length]));
            k++;
        }
        return String.valueOf(sb);
    }

    @Override
    public void receive(PacketReceiveEvent<Chat> chatPacketReceiveEvent) {

        Chat packet = chatPacketReceiveEvent.getPacket();
        // Packets with no associated player pass through unchanged.
        if (chatPacketReceiveEvent.getPlayer() == null) return;
        ProxiedAPIPlayer netPlayer = Core.getInstance().bungee().getProxiedAPIPlayer(chatPacketReceiveEvent.getPlayer().getUniqueId());

        packet.setMessage(netPlayer.replacePlaceholder(packet.getMessage()));
        // Flags the packet as changed, so the placeholder replacement set above is written out.
        chatPacketReceiveEvent.markForRewrite();

        // Only the prefix check uses the lowercased text; the forwarded message keeps its original
        // case.
        if (packet.getMessage().toLowerCase().startsWith(FORWARD_PREFIX)) {
            chatPacketReceiveEvent.setCancelled(true);
            // The original packet was cancelled, so this event gives other plugins the chance to
            // veto the placeholder-replaced message before it is resent.
            ChatEvent event = new ChatEvent(chatPacketReceiveEvent.getPlayer(), chatPacketReceiveEvent.getPlayer().getServer(), packet.getMessage());
            ProxyServer.getInstance().getPluginManager().callEvent(event);
            // A new Chat packet goes straight to the backend connection, bypassing the cancelled
            // one.
            if (!event.isCancelled())
                chatPacketReceiveEvent.getPlayer().getServer().unsafe().sendPacket(new Chat(packet.getMessage()));
        }

    }

    @Override
    public void send(PacketSendEvent<Chat> chatPacketSendEvent) {
        Chat packet = chatPacketSendEvent.getPacket();
        ProxiedAPIPlayer netPlayer = Core.getInstance().bungee().getProxiedAPIPlayer(chatPacketSendEvent.getPlayer().getUniqueId());
        if (packet.getMessage().startsWith(NOTIFY_PREFIX)) {
            // The team name is the text before the first separator match, with pattern matches
            // replaced; split and replaceAll both treat their first argument as a regular
            // expression.
            String teamName = packet.getMessage().split(TEAM_SEPARATOR)[0].replaceAll(TEAM_NAME_PATTERN,TEAM_NAME_REPLACEMENT);
            // replaceFirst also takes a regular expression, so any regex characters in the team
            // name take part in matching the combined head.
            String message = packet.getMessage().replaceFirst(NOTIFY_HEAD_START + teamName + NOTIFY_HEAD_END,NOTIFY_HEAD_REPLACEMENT);
            // Lowercasing happens only after the head match above, which needs the name's original
            // case.
            teamName = teamName.toLowerCase();
            netPlayer.getHandle().sendNotify(message, teamName);
            // The raw packet is cancelled because sendNotify delivers the rewritten message
            // instead.
            chatPacketSendEvent.setCancelled(true);
            return;
        }

        // Ordinary outgoing chat is forwarded with placeholders filled in for this player.
        packet.setMessage(netPlayer.replacePlaceholder(packet.getMessage()));
    }


    // Decrypts Base64 data with DES, keyed by the first 8 digest bytes of the secret
    private static String DecryptDES(String encryptedData, String secret) {
        try {
            // Only the first 8 digest bytes are kept, since a DES key is 8 bytes long.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").
                    digest(secret.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().
                    decode(encryptedData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On failure the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return null;
    }

    // Decrypts Base64 data with a key taken from the digest of the secret
    private static String DecryptString(String encryptedData, String secret) {
        try {
            // The full digest of the secret is used as the key, unlike the DES helper, which
            // truncates it.
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").
                    digest(secret.getBytes(StandardCharsets.UTF_8)),"");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On failure the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return null;
    }
}
