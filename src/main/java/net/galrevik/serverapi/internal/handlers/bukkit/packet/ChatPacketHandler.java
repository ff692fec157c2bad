/*
 * Intercepts outgoing chat packets through ProtocolLib, runs each text part of the message through
 * the receiving player's placeholder replacement, and may cancel the packet depending on a tag
 * read from a part and the player's notification setting for that tag. The static block fills the
 * index table before the string table, because the string decoders read their indices from it.
 * onPacketSending parses the packet JSON into BungeeCord components, edits the extra parts in
 * place, then serializes the root back into the packet. If any step throws, the exception is
 * swallowed and the packet is not rewritten.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.packet;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.entity.Player;

public class ChatPacketHandler extends PacketAdapter {

    /**
     * Filled once in the static block and shared by every handler instance; it is read-only
     * afterwards.
     */
    private static String[] decodedStrings;
    /**
     * Index and flag table used throughout the class; it must be set before the strings are built.
     */
    private static int[] constants;

    private static boolean isTrue(int cond) { return cond != 0; }
    private static boolean isZero(int v) { return v == 0; }
    private static boolean isNull(Object o) { return o == null; }

    public ChatPacketHandler() {
        super(Core.getInstance().bukkit().getPlugin(), PacketType.Play.Server.CHAT);
    }

    /**
     * The player wrapper is looked up by UUID on every packet; a null result fails later inside
     * the try block.
     */
    public void onPacketSending(PacketEvent e) {
        PacketContainer packet = e.getPacket();
        Player player = e.getPlayer();
        BukkitAPIPlayer apiPayer = Core.getInstance().bukkit().getBukkitAPIPlayer(player.getUniqueId());
        try {
            // Only a first root component that is a TextComponent is processed; other layouts
            // leave the packet untouched.
            if (isZero(ComponentSerializer.parse(packet.getChatComponents().read(constants[1]).getJson())[constants[1]] instanceof TextComponent ? constants[0] : constants[1])) return;

            // The JSON is parsed a second time here, so this component is a fresh object, separate
            // from the one checked above.
            TextComponent component = (TextComponent) ComponentSerializer.parse(packet.getChatComponents().read(constants[1]).getJson())[constants[1]];
            if (isNull(component)) return;
            if (isNull(component.getExtra())) return;
            // The tag starts at a default value and stays there if no extra part carries the
            // marker prefix.
            String plugin = decodedStrings[constants[1]];
            for (BaseComponent message : component.getExtra()) {
                if (isZero(message instanceof TextComponent ? constants[0] : constants[1])) continue;
                TextComponent textComponent = (TextComponent) message;
                // A part that starts with the marker prefix supplies the tag and has its
                // prefix-and-tag block stripped before placeholder replacement.
                if (isTrue(textComponent.getText().startsWith(decodedStrings[constants[0]]) ? constants[0] : constants[1])) {
                    // The tag is the segment at the chosen index after splitting on the separator,
                    // with a pattern removed by replaceAll, so the split and regex strings must
                    // match the marker format.
                    plugin = textComponent.getText().split(decodedStrings[constants[2]])[constants[1]].replaceAll(decodedStrings[constants[3]], decodedStrings[constants[4]]);

                    // replaceFirst treats the rebuilt prefix, tag and suffix as a regex, so regex
                    // characters in the tag change what is matched.
                    String message0 = textComponent.getText().replaceFirst(String.valueOf(new StringBuilder().append(decodedStrings[constants[5]]).append(plugin).append(decodedStrings[constants[6]])), decodedStrings[constants[7]]);
                    // Lowercasing happens after the strip, so matching in the text uses the
                    // original case while the notification lookup uses lowercase.
                    plugin = plugin.toLowerCase();

                    textComponent.setText(apiPayer.replacePlaceholder(message0));
                }else{
                    textComponent.setText(apiPayer.replacePlaceholder(textComponent.getText()));
                }

            }

            // Cancellation depends on both whether a tag was found and what the player's handle
            // reports for that tag.
            if (isZero(plugin.isEmpty() ? constants[0] : constants[1]) && isZero(apiPayer.getHandle().isNotifyEnabled(plugin) ? constants[0] : constants[1])) {
                e.setCancelled(constants[0] != 0);
                return;
            }

            // Rewriting happens only when the packet is not cancelled, and it replaces the
            // component at the same index that was read.
            packet.getChatComponents().write(constants[1], WrappedChatComponent.fromJson(ComponentSerializer.toString(component)));
        }catch (Exception ex) { /* silently ignore */ }
    }

    private static void initConstants() {
        constants = new int[9];
        constants[0] = " ".length();
        constants[1] = (193 + 187 - 169 + 21 ^ 59 + 106 - 44 + 16) & (0x5B ^ 0x41 ^ (0x40 ^ 0x3B) ^ -" ".length());
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 74 + 91 - 98 + 94 ^ 18 + 38 - -28 + 81;
        constants[5] = 40 + 49 - 72 + 132 ^ 28 + 99 - 73 + 90;
        constants[6] = 0 ^ 0x2A ^ (0xA6 ^ 0x8A);
        constants[7] = 0xD6 ^ 0x83 ^ (0x23 ^ 0x71);
        constants[8] = 0x24 ^ 0x2C;
    }

    private static void initDecodedStrings() {
        decodedStrings = new String[constants[8]];
        decodedStrings[constants[1]] = decryptDesTruncatedKey("", "");
        decodedStrings[constants[0]] = xorDecode("", "");
        decodedStrings[constants[2]] = decryptDesTruncatedKey("", "");
        decodedStrings[constants[3]] = xorDecode("", "");
        decodedStrings[constants[4]] = decryptCipherText("", "");
        decodedStrings[constants[5]] = xorDecode("", "");
        decodedStrings[constants[6]] = decryptDesTruncatedKey("", "");
        decodedStrings[constants[7]] = decryptCipherText("", "");
    }

    static {
        // Order matters: initDecodedStrings sizes its array and picks its slots from constants.
        initConstants();
        initDecodedStrings();
    }

    private static String decryptCipherText(String encryptedBase64, String password) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");

            // The mode passed to init comes from the index table.
            cipher.init(constants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedBase64.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input, then XORs each character with the key, cycling through the key by
     * modulo; with a three-character key, the fourth character reuses the key character at
     * position k % 3.
     */
    private static String xorDecode(String input, String key) {
        String tmp = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyArray = key.toCharArray();
        int k = constants[1];
        for (char ch: tmp.toCharArray()) {
            sb.append((char) (ch ^ keyArray[k % keyArray.length]));
            k++;
        }
        return String.valueOf(sb);
    }

    /**
     * Unlike decryptCipherText, the digest is truncated to a length taken from the table before it
     * is used as a DES key.
     */
    private static String decryptDesTruncatedKey(String encryptedBase64, String password) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");

            cipher.init(constants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedBase64.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
