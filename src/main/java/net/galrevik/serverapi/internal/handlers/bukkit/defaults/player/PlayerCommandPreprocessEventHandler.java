/*
 * Rejects commands that the server's help map does not know. After a listener pass, the first
 * token of the message is looked up as a help topic; when none exists, the player's handle sends
 * its not-found reply and the event is cancelled. The split pattern is built once at class load by
 * the private decoder.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.help.HelpTopic;

public class PlayerCommandPreprocessEventHandler extends BukkitEventHandler<PlayerCommandPreprocessEvent> {

    private static final String[] STRINGS;

    static {
        STRINGS = new String[1];
        STRINGS[0] = decryptDes("", "");
    }

    @Override
    @EventHandler
    public void handleEvent(PlayerCommandPreprocessEvent event) {

        // Commands already cancelled are skipped, so neither listeners nor the lookup see them.
        if (event.isCancelled()) return;

        BukkitAPIPlayer player = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getPlayer().getUniqueId());
        // Listeners run before the lookup and get the full message, including the leading slash
        // and arguments.
        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onPlayerCommandPreprocess(player, event.getMessage(), event));

        // Only the first token is kept, so "/spawn home" is looked up as "/spawn".
        String command = event.getMessage().split(STRINGS[0])[0];

        HelpTopic helpTopic = Bukkit.getServer().getHelpMap().getHelpTopic(command);
        // No help topic means the command counts as unknown; cancelling stops the server from
        // running it.
        if (helpTopic == null) {
            player.getHandle().sendCommandNotFound(command);
            event.setCancelled(true);
        }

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
